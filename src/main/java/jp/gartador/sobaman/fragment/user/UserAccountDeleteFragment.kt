/*
 * Runs the account deletion screen: four confirmation cells must all be ticked before the delete
 * button turns active, and the cells and opinion field are enabled only when the payment view
 * model reports card info. Confirming deletion shows a loading dialog and calls the view model's
 * requestCancel. The outcome comes back through the view model's state flow collected in
 * onViewCreated, where Success swaps in the deleted layout and Error shows a dialog. A keyboard
 * height watcher feeds a spacer view that lifts the button row above the keyboard. The
 * accountDeleted flag decides which menu buttons onResume sets up.
 */
package jp.gartador.sobaman.fragment.user

import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment
import jp.gartador.sobaman.common.method.BitmapScaler
import jp.gartador.sobaman.fragment.ui.cells.CheckBoxTextCell
import jp.gartador.sobaman.fragment.ui.components.ButtonStyler
import jp.gartador.sobaman.omiseapp.viewmodel.UiState
import jp.gartador.sobaman.omiseapp.viewmodel.UserAccountDeleteViewModel
import app.prefs.KeyboardHeightProvider
import util.setOnClickAction
import kotlinx.coroutines.launch

/**
 * Implements the keyboard listener so the KeyboardHeightProvider started in onCreateView and
 * onResume can call onKeyboardShownChanged and onKeyboardHeightChanged on this fragment.
 */
class UserAccountDeleteFragment : AbstractCommonFragment(), KeyboardHeightProvider.KeyboardHeightListener {

    //region == メンバー変数 ==

    // 呼び出し元
    private lateinit var rootActivity: RootActivityImpl


    private lateinit var checkBox1: CheckBoxTextCell
    private lateinit var checkBox2: CheckBoxTextCell
    private lateinit var checkBox3: CheckBoxTextCell
    private lateinit var checkBox4: CheckBoxTextCell
    /**
     * These flags, not the cells, are what updateDeleteButton reads; each click handler writes one
     * of them, and bindViews resets all four to false for every new view.
     */
    private var checkBox1Checked = false
    private var checkBox2Checked = false
    private var checkBox3Checked = false
    private var checkBox4Checked = false

    private lateinit var opinionText: EditText

    /**
     * Set only in showAccountDeletedScreen and never cleared, so once true every later onResume
     * sets up the post-deletion menu buttons.
     */
    private var accountDeleted: Boolean = false;

    private lateinit var deleteButton: Button
    private lateinit var backButton: Button

    /**
     * Assigned in onCreateView; the null-safe calls elsewhere simply do nothing if it is still
     * unset.
     */
    private var viewModel: UserAccountDeleteViewModel? = null

    //endregion

    //region == プロパティ ==


    private var deleteContainer: ConstraintLayout? = null
    private var keyboardSpacer: LinearLayout? = null // キーボード高さ待避用

    /**
     * Created in onCreateView and again in onResume when null; onPause and onDestroy detach the
     * listener and drop it, so each resume after a pause builds a fresh watcher.
     */
    private var keyboardWatcher: KeyboardHeightProvider? = null

    //endregion

    //region == 初期化 ==

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The host must be a RootActivityImpl; the cast fails for any other activity, and every
        // later call goes through this reference.
        rootActivity = getActivity() as RootActivityImpl

        val factory = UserAccountDeleteViewModel.Factory(rootActivity)

        // Scoped to this fragment, so the provider hands back the same view model for as long as
        // the fragment lives, even when its view is rebuilt.
        viewModel = ViewModelProvider(this, factory)[UserAccountDeleteViewModel::class.java]

        // キーボード状態監視の開始
        keyboardWatcher = KeyboardHeightProvider(rootActivity).apply {
            setListener(this@UserAccountDeleteFragment)
            start()
        }


        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_user_account_delete, container, false)

        // Wires the views before returning them, so the lateinit cell and button fields are set
        // before onViewCreated starts collecting state.
        bindViews(rootView)

        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // リスナ解除
        keyboardWatcher?.setListener(null)
        keyboardWatcher = null
        // The spacer was added to the container at runtime, so it is taken off its parent here and
        // the field cleared, leaving no stale view for a later bind.
        keyboardSpacer?.also {
            val parent = it.parent as? ViewGroup
            parent?.removeView(keyboardSpacer)
            keyboardSpacer = null
        }
    }

    override fun onPause() {
        super.onPause()

        // Called on every pause, before the keyboard watcher is released.
        viewModel?.resetState()

        keyboardWatcher?.setListener(null)
        keyboardWatcher = null

    }

    override fun onResume() {
        super.onResume()

        rootActivity.clearPendingFlag()

        // キーボード状態監視の再開
        if (keyboardWatcher == null) {
            keyboardWatcher = KeyboardHeightProvider(rootActivity).apply {
                setListener(this@UserAccountDeleteFragment)
                start()
            }
        }

        // Menu buttons use types 3 and 3 on the left after deletion and 1 and 1 otherwise; the
        // right side is 4 in both cases, and the background load runs only when a menu fragment
        // exists.
        rootActivity.menuFragment?.also {
            if(accountDeleted) {
                it.setLeftButtonType(3)
                it.setLeftButtonAction(3)
                it.setRightButtonType(4)
            } else {
                it.setLeftButtonType(1)
                it.setLeftButtonAction(1)
                it.setRightButtonType(4)
            }
            it.setRightButtonAction(4)
            rootActivity.loadDataInBackground(true)
        }

        // Hides the fragment area only when a detail fragment is present.
        rootActivity.fragmentDetail?.also {
            rootActivity.setFragmentVisible(false)
        }

    }

    /**
     * represents actions that are taken after the onCreateView() method.
     *
     * onViewCreated() is for setting up the View created in onCreateView()
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // repeatOnLifecycle cancels the collection when the lifecycle drops below STARTED and
        // starts it again on the next start, so state emitted while stopped is handled after
        // returning.
        lifecycleScope.launch {

            // NOTE: Repeats the given block every time the Lifecycle is started and stopped
            repeatOnLifecycle(Lifecycle.State.STARTED) {

                // If the view model or its state flow is null, nothing is collected and no result
                // is ever shown.
                viewModel?.also { viewModel ->
                    viewModel.state?.collect {
                        when (it) {
                            is UiState.Loading -> Unit
                            is UiState.Success -> {
                                // ローディングダイアログ非表示
                                showAccountDeletedScreen()
                                // The deleted screen is put in place first, then the loading
                                // dialog opened by the delete confirmation is closed.
                                rootActivity.showLoadingDialog(false)
                            }
                            is UiState.Error -> {
                                // ローディングダイアログ非表示
                                rootActivity.showLoadingDialog(false)
                                // The error is expected to be a String; only the exact value "403"
                                // takes the authentication dialog path, any other value is shown
                                // as the message of a generic alert.
                                val error = it.error as String
                                if(error == "403") {
                                    // 認証エラー
                                    val title = SpannableString(getString(R.string.dialog_error_title))
                                    // The span covers the whole title text, so the title is
                                    // centered from its first character to its last.
                                    title.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, title.length, 0)
                                    val alertDialog = AlertDialog.Builder(rootActivity)
                                        .setTitle(title)
                                        .setMessage(getString(R.string.error_login_authentication))
                                        .setPositiveButton(getString(R.string.dialog_button_ok)) { _, _ ->
                                            rootActivity.supportFragmentManager.popBackStack()
                                        }.show()
                                    // Made non-cancelable after showing, so only the OK button,
                                    // which pops the back stack, can close it.
                                    alertDialog.setCancelable(false)
                                } else {
                                    BitmapScaler.showAlertDialog(
                                        rootActivity,
                                        "",
                                        error,
                                        getString(R.string.dialog_button_ok)
                                    )
                                }
                            }
                            else -> {
                                // ローディングダイアログ非表示
                                rootActivity.showLoadingDialog(false)
                            }

                        }
                    }
                }

            }

        }

    }

    override fun onKeyboardShownChanged(
        isShown: Boolean
    ){
        if(!isShown) {
            // When the keyboard hides, focus moves to the container, which takes it away from the
            // opinion field.
            deleteContainer?.requestFocus()
        }

    }

    /**
     * キーボードの高さ変位を受け取ります。
     *
     * @param height Int キーボードの高さ
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int){
        Log.d(TAG, "onNotifyKeyboardHeightChanged in pixels: " + height)
        // Positive heights create the spacer on the first call and resize it on later calls.
        // Example: a first call with 800 adds an 800 px spacer pinned to the container bottom with
        // the button row above it; a later call with 600 just shrinks it to 600.
        if (height > 0) {

            // shown, add view if not added already
            val spacer = keyboardSpacer
            if (spacer == null) {
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )

                val newKeyboardSpacer = LinearLayout(rootActivity)
                newKeyboardSpacer.orientation = LinearLayout.VERTICAL
                newKeyboardSpacer.layoutParams = layoutParams
                // A generated id is needed because the ConstraintSet below can only connect views
                // by id.
                newKeyboardSpacer.id = View.generateViewId()
                val container = deleteContainer
                container?.addView(newKeyboardSpacer)

                // 既存のビューを下からキーボードの高さだけ上に移動
                val parent = container
                val set = ConstraintSet()
                // Cloning copies the container's current constraints, so only the two connections
                // set below change when it is applied.
                set.clone(parent)
                set.connect(
                    newKeyboardSpacer.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                // Re-anchors the button row's bottom to the spacer's top instead of the parent, so
                // the row moves up by the spacer's height.
                set.connect(
                    R.id.buttons_linearLayout,
                    ConstraintSet.BOTTOM,
                    newKeyboardSpacer.id,
                    ConstraintSet.TOP
                )
                set.applyTo(parent)

                keyboardSpacer = newKeyboardSpacer
            } else {
                // キーボードの高さを設定
                val containerLp = spacer.layoutParams
                containerLp.height = height
                spacer.layoutParams = containerLp
            }


        } else {
            // The spacer is kept at zero height rather than removed, so its constraints stay in
            // place and the next show only has to resize it.
            keyboardSpacer?.apply {
                // キーボードの高さをゼロに設定
                val containerLp = this.layoutParams
                containerLp.height = 0
                this.layoutParams = containerLp
            }
        }
    }

    //endregion

    //region == 内部メソッド ==

    /**
     * 設定.退会ボタンのcheck定義変更します。
     */
    private fun updateDeleteButton() {
        // The button turns active only when all four flags are true; any single false flag keeps
        // the inactive style and makes it non-clickable.
        if(checkBox1Checked && checkBox2Checked && checkBox3Checked && checkBox4Checked) {
            // チェック後
            deleteButton.let {
                ButtonStyler.applyStyle(rootActivity, it)
                it.isClickable = true
            }
        } else {
            // チェック前
            deleteButton.let {
                it.background = ContextCompat.getDrawable(rootActivity, R.drawable.round_delete_button_nonactive)
                it.setTextColor(Color.parseColor("#A2A2A2"))
                it.isClickable = false
            }
        }
    }

    // 退会完了画面に遷移
    private fun showAccountDeletedScreen() {
        // Marks deletion done so later resumes keep the post-deletion menu buttons.
        accountDeleted = true
        // Looked up through the activity, and all its children are replaced by the deleted layout,
        // which is attached because a root is passed to inflate.
        val deleteLayout = rootActivity.findViewById<ConstraintLayout>(R.id.delete_ConstraintLayout)
        // 一旦viewを空にする。
        deleteLayout.removeAllViews()

        layoutInflater.inflate(
            R.layout.user_account_deleted,
            deleteLayout
        )

        rootActivity.menuFragment.setLeftButtonType(3)
        rootActivity.menuFragment.setLeftButtonAction(3)
        rootActivity.isAccountDeleted = true
        // 戻る操作でアプリを終了する
        val callback = object : OnBackPressedCallback(rootActivity.isAccountDeleted) {
            override fun handleOnBackPressed() {
                rootActivity.finishAndRemoveTask()
            }
        }
        rootActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

    }

    /**
     * True only when payment info exists and its card info is non-null; no payment info at all
     * counts as no card.
     */
    private fun hasPaymentCard(): Boolean {
        if (rootActivity.paymentViewModel.paymentInfo() != null) {
            val data = rootActivity.paymentViewModel.paymentInfo()!!
            // 支払い方法を登録しているかどうかの判断
            if (data.cardInfo() != null) {
                return true
            }
        }
        return false
    }

    private fun bindViews(view: View) {

        // Reset so the flags match the newly inflated cells and the initial updateDeleteButton
        // call shows the inactive button.
        checkBox1Checked = false
        checkBox2Checked = false
        checkBox3Checked = false
        checkBox4Checked = false

        deleteContainer = view.findViewById(R.id.delete_ConstraintLayout)
        // The new container has no spacer yet, so the next positive keyboard height creates one.
        keyboardSpacer = null

        val context = rootActivity

        checkBox1 = view.findViewById<CheckBoxTextCell>(R.id.checkbox1).apply {
            this.setStyle(
                ButtonStyler.getBackgroundColor(context),
                ButtonStyler.getTextColor(context),
                "#FFFFFFFF"
            )
            this.setText(getString(R.string.delete_check_item_text1))

            // API 28 and later read a separate line height dimension from older versions; the same
            // choice is repeated for all four cells.
            this.setTextLineHeight(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height_v28)
                } else {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height)
                }
            )
            // Only cells 1 and 2 are set to multiline; cells 3 and 4 keep their default.
            this.setMultiline(true)
            this.setOnClickListener(::onCheckBox1Clicked)
        }


        checkBox2 = view.findViewById<CheckBoxTextCell>(R.id.checkbox2).apply {
            this.setStyle(
                ButtonStyler.getBackgroundColor(context),
                ButtonStyler.getTextColor(context),
                "#FFFFFFFF"
            )
            this.setText(getString(R.string.delete_check_item_text2))
            this.setTextLineHeight(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height_v28)
                } else {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height)
                }
            )
            this.setMultiline(true)
            this.setOnClickListener(::onCheckBox2Clicked)
        }


        checkBox3 = view.findViewById<CheckBoxTextCell>(R.id.checkbox3).apply {
            this.setStyle(
                ButtonStyler.getBackgroundColor(context),
                ButtonStyler.getTextColor(context),
                "#FFFFFFFF"
            )
            this.setText(getString(R.string.delete_check_item_text3))
            this.setTextLineHeight(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height_v28)
                } else {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height)
                }
            )
            this.setOnClickListener(::onCheckBox3Clicked)
        }


        checkBox4 = view.findViewById<CheckBoxTextCell>(R.id.checkbox4).apply {
            this.setStyle(
                ButtonStyler.getBackgroundColor(context),
                ButtonStyler.getTextColor(context),
                "#FFFFFFFF"
            )
            this.setText(getString(R.string.delete_check_item_text4))
            this.setTextLineHeight(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height_v28)
                } else {
                    context.resources.getDimension(R.dimen.fragment_user_account_textview_line_height)
                }
            )
            this.setOnClickListener(::onCheckBox4Clicked)
        }

        opinionText = view.findViewById(R.id.opinion_edit_text)
        // 支払い方法が登録されている場合のみ操作可能とする。
        val isEnabled = hasPaymentCard()

        // All four cells and the opinion field follow the card check, so without a card the delete
        // button can never become active.
        checkBox1.isClickable = isEnabled
        checkBox2.isClickable = isEnabled
        checkBox3.isClickable = isEnabled
        checkBox4.isClickable = isEnabled

        opinionText.isEnabled = isEnabled

        deleteButton = view.findViewById(R.id.do_delete_button)
        // Deletion needs a second yes in a non-cancelable dialog; no closes it and does nothing.
        deleteButton.setOnClickAction {
            val dialogBuilder = AlertDialog.Builder(rootActivity)
                .setMessage(getString(R.string.delete_final_check_text))
                .setPositiveButton(getString(R.string.dialog_button_yes)) { _, _ ->
                    rootActivity.showLoadingDialog(true)
                    // Sends the app id, user ID and the typed opinion; the result is not returned
                    // here but arrives through the state flow collected in onViewCreated.
                    viewModel?.requestCancel(
                        rootActivity.container_app_id,
                        RootActivityImpl.user_data.user_ID,
                        opinionText.text.toString()
                    )
                }
                .setNegativeButton(getString(R.string.dialog_button_no)) { _, _ ->
                }
            dialogBuilder.setCancelable(false)
            dialogBuilder.create()
            dialogBuilder.show()
        }




        backButton = view.findViewById<Button>(R.id.back_button).apply {
            setOnClickListener(::onBackClicked)
        }

        // Applies the style for the current flags, which are all false right after binding, so the
        // button starts inactive.
        updateDeleteButton()

    }


    //endregion

    //region == イベント ==
    private fun onCheckBox1Clicked(view: View) {
        val cell = view as CheckBoxTextCell
        // The new state is the inverse of what the cell currently reports, stored in the flag,
        // pushed back to the cell, then used to restyle the delete button.
        checkBox1Checked = !cell.isChecked()
        cell.setChecked(checkBox1Checked, true)
        updateDeleteButton()
    }
    private fun onCheckBox2Clicked(view: View) {
        val cell = view as CheckBoxTextCell
        checkBox2Checked = !cell.isChecked()
        cell.setChecked(checkBox2Checked, true)
        updateDeleteButton()
    }
    private fun onCheckBox3Clicked(view: View) {
        val cell = view as CheckBoxTextCell
        checkBox3Checked = !cell.isChecked()
        cell.setChecked(checkBox3Checked, true)
        updateDeleteButton()
    }
    private fun onCheckBox4Clicked(view: View) {
        val cell = view as CheckBoxTextCell
        checkBox4Checked = !cell.isChecked()
        cell.setChecked(checkBox4Checked, true)
        updateDeleteButton()
    }

    /**
     * 前の画面に戻ります。
     * @param view View
     */
    private fun onBackClicked(view: View) {
        // Goes back by popping the fragment back stack, the same action the 403 dialog's OK button
        // takes.
        rootActivity.supportFragmentManager.popBackStack()
    }


    //endregion
}
