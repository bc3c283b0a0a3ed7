/*
 * Shows a set of user questions, built at runtime inside a content container, in one of two modes
 * chosen by the USER_INFO_EDIT argument: a registration or intro flow with next and skip buttons,
 * or an edit mode with register and back buttons. onCreate reads the mode. onCreateView gets the
 * view model, runs bindViews (which builds the UserQuestionCreator from the activity's payment
 * view model) and then requests user info or questions. Results come back through the view model's
 * uiState, collected in onViewCreated, which fills in answers, toggles the loading dialog and
 * shows success or error dialogs. While the fragment is resumed, a keyboard height listener grows
 * or shrinks a spacer at the bottom of the root layout; onPause detaches it and onDestroy removes
 * the spacer.
 */
package jp.gartador.sobaman.fragment.user

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.style.AlignmentSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.prefs.KeyboardHeightProvider
import util.setOnClick
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment
import jp.gartador.sobaman.common.method.BitmapScaler
import jp.gartador.sobaman.fragment.ui.components.ButtonStyler
import jp.gartador.sobaman.omiseapp.viewmodel.UiState
import jp.gartador.sobaman.omiseapp.viewmodel.UserInfoViewModel
import question.QuestionAdapter
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements KeyboardHeightListener so the provider created in onResume can report height changes
 * to onKeyboardHeightChanged.
 */
class UserInfoEditFragment : AbstractCommonFragment(), KeyboardHeightProvider.KeyboardHeightListener {

    /**
     * Assigned in onCreateView by casting the host activity, so the fragment only works when
     * hosted by a RootActivityImpl.
     */
    private lateinit var rootActivity: RootActivityImpl
    /**
     * Scoped to this fragment through ViewModelProvider; it is nullable, so every call site uses
     * safe calls and does nothing when it is absent.
     */
    private var viewModel: UserInfoViewModel? = null

    /**
     * 設問管理クラス
     */
    private var questionAdapter: QuestionAdapter? = null
    /**
     * Created in bindViews; it owns the generated question views, checks them with isValid and
     * gathers their answers into JSON.
     */
    private lateinit var userQuestionCreator: UserQuestionCreator

    /**
     * Set once in onCreate from the USER_INFO_EDIT argument; false means the registration or intro
     * flow. bindViews uses it to choose the visible buttons, and updateActionButton uses it to
     * choose the button to style.
     */
    private var isUserInfoEdit = false

    private var rootLayout: ConstraintLayout? = null

    private lateinit var contentsView: LinearLayout

    private lateinit var explainText: TextView

    private lateinit var nextButton: Button
    private lateinit var skipButton: Button
    private lateinit var registerButton: Button
    private lateinit var backButton: Button

    /**
     * 動的に生成されるLinearLayout(キーボードの高さ分のScrollView下部余白用)
     */
    private var spaceLayout: LinearLayout? = null

    /**
     * キーボードの高さをを取得するクラス
     */
    private var keyboardHeightProvider: KeyboardHeightProvider? = null

    /**
     * ボタンの状態を更新
     */
    private fun updateActionButton() {
        // Only the button visible in the current mode is restyled. It is made clickable whether or
        // not the answers are valid, because both click handlers check isQuestionAnswered again.
        val targetButton = if (isUserInfoEdit) {
            ButtonStyler.applyStyle(rootActivity, registerButton)
            registerButton
        } else {
            ButtonStyler.applyStyle(rootActivity, nextButton)
            nextButton
        }
        targetButton.isClickable = true
    }

    /**
     * 選択された回答を確認
     */
    private fun isQuestionAnswered(): Boolean = userQuestionCreator.isValid()

    /**
     * Does nothing when no view has focus, because the window token is taken from the focused
     * view.
     */
    private fun hideKeyboard() {
        activity?.currentFocus?.let { view ->
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Must run before anything touches the lateinit buttons or userQuestionCreator. onCreateView
     * calls it right after inflating, and onCreate must already have set isUserInfoEdit.
     */
    private fun bindViews(view: View) {
        rootLayout = view.findViewById(R.id.info_constraintLayout)
        contentsView = view.findViewById(R.id.contents_linearLayout)

        // 従来の説明文
        explainText = view.findViewById(R.id.input_information_explain_textView)

        nextButton = view.findViewById(R.id.next_button)
        nextButton.setOnClick {
            // 選択された回答を確認
            if (isQuestionAnswered()) {
                // collectAnswers fills both containers: answerJson with the answers and
                // saveJsonParams with the parameters to save. Answers are saved only when at least
                // one was collected, but navigation happens either way once the answers are valid.
                val answerJson = JSONObject()
                val saveJsonParams = JSONArray()
                userQuestionCreator.collectAnswers(answerJson, saveJsonParams)
                if (answerJson.length() > 0) {
                    val answer = JSONObject().apply { put("answer", answerJson) }
                    viewModel?.saveAnswers(answer.toString(), saveJsonParams.toString())
                }
                // The destination depends on the member type: the register flow goes to favorite
                // shop selection, the intro flow to the introduction guide, and any other type to
                // registration confirmation.
                val move = when {
                    RootActivityImpl.memberType2.isRegisterFlow() -> "move_user_register_favorite_shop"
                    RootActivityImpl.memberType2.isIntroFlow() -> "move_introduction_guide"
                    else -> "move_user_register_confirm"
                }
                navigator.onMoveRequest(screenName, move, null)
            }
        }

        skipButton = view.findViewById(R.id.skip_button)
        skipButton.setOnClick {
            // Skipping saves nothing. It clears the data held in the payment view model before
            // moving on to the same destinations as next.
            rootActivity.paymentViewModel.clear()
            val move = when {
                RootActivityImpl.memberType2.isRegisterFlow() -> "move_user_register_favorite_shop"
                RootActivityImpl.memberType2.isIntroFlow() -> "move_introduction_guide"
                else -> "move_user_register_confirm"
            }
            navigator.onMoveRequest(screenName, move, null)
        }

        registerButton = view.findViewById(R.id.do_register_button)
        registerButton.setOnClick {
            // In edit mode, answers reach the server only when a user ID exists and at least one
            // answer was collected. The result comes back through uiState as update_answers or as
            // an error.
            if (isQuestionAnswered()) {
                val answerJson = JSONObject()
                val saveJsonParams = JSONArray()
                userQuestionCreator.collectAnswers(answerJson, saveJsonParams)
                if (answerJson.length() > 0) {
                    val answer = JSONObject().apply { put("answer", answerJson) }
                    if (RootActivityImpl.user_data.user_ID.isNotEmpty()) {
                        viewModel?.registerUser(
                            rootActivity.container_app_id,
                            RootActivityImpl.user_data.user_ID,
                            answer.toString(),
                            saveJsonParams.toString()
                        )
                    }
                }
            }
        }

        backButton = view.findViewById(R.id.back_button)
        backButton.setOnClick {
            rootActivity.supportFragmentManager.popBackStack()
        }

        // Edit mode shows only register and back. The flow mode shows the explanation text, next
        // and skip.
        if (isUserInfoEdit) {
            explainText.visibility = View.GONE
            nextButton.visibility = View.GONE
            skipButton.visibility = View.GONE
            registerButton.visibility = View.VISIBLE
            backButton.visibility = View.VISIBLE
        } else {
            explainText.visibility = View.VISIBLE
            nextButton.visibility = View.VISIBLE
            skipButton.visibility = View.VISIBLE
            registerButton.visibility = View.GONE
            backButton.visibility = View.GONE
        }

        /**
         * PaymentViewModelで管理している設問を取得する
         */
        rootActivity.paymentViewModel.getQuestionInfo()?.let {
            // If the payment view model has no question info, questionAdapter stays null and is
            // passed to UserQuestionCreator as null.
            questionAdapter = QuestionAdapter(it.questions)
        }

        // 設問を動的に生成
        userQuestionCreator = UserQuestionCreator(
            context = rootActivity,
            fragment = this,
            contentsView = contentsView,
            questionAdapter = questionAdapter
        )

        // Question colors come from the button styler so the questions match the buttons; the
        // background is fixed opaque white.
        val theme = UserQuestionCreator.Theme(
            primaryColorString = ButtonStyler.getPrimaryColor(rootActivity),
            secondaryColorString = ButtonStyler.getSecondaryColor(rootActivity),
            backColorString = "#FFFFFFFF"
        )
        userQuestionCreator.setTheme(theme)
        // Every answer change restyles the action button for the current mode.
        userQuestionCreator.setAnswerListener(object : UserQuestionCreator.AnswerListener {
            override fun onAnswersChanged() {
                updateActionButton()
            }
        })
        userQuestionCreator.start()

        // Styles the action button once during binding, before any answer has changed.
        updateActionButton()
    }

    private fun refreshQuestions() {
        // Runs when uiState reports get_answers and passes the view model's loaded answers, which
        // may be null, into the generated question views.
        userQuestionCreator.setAnswers(viewModel?.answers)
    }

    /**
     * キーボードの高さに応じてスペースView高さを調整
     */
    override fun onKeyboardHeightChanged(
        height: Int,
        extra: Int
    ) {
        Log.d(screenName, "onNotifyKeyboardHeightChanged in pixels: $height")

        // A positive height means the keyboard is showing. Zero or less keeps the spacer attached
        // but sets its height to 0.
        if (height > 0) {
            val target = spaceLayout
            // A new spacer is built the first time, or when the stored one is no longer a child of
            // the current rootLayout, such as after the view was recreated. Otherwise only its
            // height is changed.
            if (target == null || target.parent != rootLayout) {
                val linearParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
                )
                val linearLayout = LinearLayout(rootActivity).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = linearParams
                    id = View.generateViewId()
                }
                rootLayout?.addView(linearLayout)
                // Cloning keeps the layout's existing constraints. The spacer is pinned to the
                // parent bottom and the view with id spaceEnd is pinned above it, so a 700 px
                // keyboard moves spaceEnd's bottom edge 700 px up from the bottom of the root
                // layout.
                val constraintSet = ConstraintSet().apply {
                    clone(rootLayout)
                    // 新しく追加したLinearLayoutの下端をConstraintLayoutの下端に接続
                    connect(linearLayout.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    connect(R.id.spaceEnd, ConstraintSet.BOTTOM, linearLayout.id, ConstraintSet.TOP)
                    applyTo(rootLayout)
                }
                spaceLayout = linearLayout
            } else {
                val params = target.layoutParams
                params.height = height
                spaceLayout!!.layoutParams = params
            }
        } else {
            spaceLayout?.let {
                val params = it.layoutParams
                params.height = 0
                spaceLayout!!.layoutParams = params
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments, or without the key, the fragment stays in the flow mode.
        arguments?.let { args ->
            if (args.containsKey("USER_INFO_EDIT")) {
                isUserInfoEdit = args.getBoolean("USER_INFO_EDIT", false)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must be assigned before bindViews, which relies on rootActivity throughout.
        rootActivity = activity as RootActivityImpl

        // ViewModel（Factoryで依存注入）
        viewModel = ViewModelProvider(
            this,
            UserInfoViewModel.Factory(rootActivity)
        ).get(UserInfoViewModel::class.java)

        // XMLファイルを inflate
        val view = inflater.inflate(R.layout.fragment_user_info_edit, container, false)
        bindViews(view)

        // A user with an ID gets their stored info fetched. Without an ID, questions are loaded
        // only if both the name and the email in the payment view model are non-blank; otherwise
        // nothing is requested.
        if (RootActivityImpl.user_data.user_ID.isNotEmpty()) {
            // 通常：詳細情報を取得
            viewModel?.fetchUserInfo(rootActivity.container_app_id, RootActivityImpl.user_data.user_ID)
        } else {
            val isName = rootActivity.paymentViewModel.getUserName().isNullOrEmpty().not() and rootActivity.paymentViewModel.getUserName().isNullOrBlank().not()
            val isEmail = rootActivity.paymentViewModel.getUserEmail().isNullOrEmpty().not() and rootActivity.paymentViewModel.getUserEmail().isNullOrBlank().not()
            // 名前、メール連携までは行っていたら取得
            if (isName and isEmail) {
                viewModel?.loadQuestions()
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the spacer from its parent and drops the reference so a later view builds a new
        // one.
        spaceLayout?.let { layout ->
            (layout.parent as ViewGroup).removeView(layout)
            spaceLayout = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard, cancels the view model's requests and detaches the listener. The
        // provider field is reset to null so onResume creates a new one.
        hideKeyboard()
        viewModel?.cancelRequests()
        keyboardHeightProvider?.setListener(null)
        keyboardHeightProvider = null
    }

    override fun onResume() {
        super.onResume()
        rootActivity.clearPendingFlag()
        // 表示モードを設定
        rootActivity.cartFragment?.let { cartFragment ->
            cartFragment.apply {
                setStartMode(1)
                setEndMode(1)
                setGravityX(4)
                setGravityY(4)
            }
            rootActivity.loadDataInBackground(true)
        }

        // Fragmentを非表示
        rootActivity.detailFragment?.let {
            // The detail fragment, if there is one, is hidden while this screen is showing.
            rootActivity.setFragmentVisible(false)
        }

        // キーボードの高さを取得するクラスを起動
        if (null == keyboardHeightProvider) {
            keyboardHeightProvider = KeyboardHeightProvider(rootActivity)
            keyboardHeightProvider?.also {
                it.setListener(this)
                it.start()
            }
        }
    }

    override fun onFragmentFocusChanged(hasFocus: Boolean) {
        // Requesting focus on the root layout takes focus away from any text field when this
        // fragment loses focus.
        if (!hasFocus) {
            // EditTextからフォーカスを外す
            rootLayout?.requestFocus()
        }
    }

    /**
     * StateFlow
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each state from the view model opens or closes the loading dialog. Collection is tied to
        // the view lifecycle, so it starts again for each new view.
        viewLifecycleOwner.lifecycleScope.launch {
            // The view's lifecycle scope is used, so collection keeps running while the fragment
            // is paused and stops when its view is destroyed.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // ライフサイクルを監視（ViewModelが存在しなければその場終了）
                viewModel?.uiState?.collect { state ->
                    when(state) {
                        is UiState.Loading -> {
                            rootActivity.showLoadingDialog(true)
                        }
                        is UiState.SuccessWithData -> {
                            // The success payload is a string naming the finished request:
                            // get_answers refills the questions, update_answers shows a
                            // confirmation, and any other value only closes the loading dialog.
                            when(state.data as String) {
                                "get_answers" -> {
                                    refreshQuestions()
                                    rootActivity.showLoadingDialog(false)
                                }
                                "update_answers" -> {
                                    rootActivity.showLoadingDialog(false)
                                    BitmapScaler.showMessageDialog(
                                        rootActivity,
                                        "",
                                        getString(R.string.change_user_info_update_success_text),
                                        getString(R.string.dialog_button_ok)
                                    )
                                }
                                else -> {
                                    rootActivity.showLoadingDialog(false)
                                }
                            }
                        }
                        is UiState.Error -> {
                            rootActivity.showLoadingDialog(false)
                            // The error is a string. "403" gets a non-cancelable authentication
                            // dialog whose OK button pops this screen, and any other value is
                            // shown as the dialog message itself.
                            val error = state.error as String
                            when(error) {
                                "403" -> {
                                    // 認証エラー
                                    val dialog = AlertDialog.Builder(rootActivity)
                                        .setTitle(
                                            SpannableString(getString(R.string.dialog_error_title)).apply {
                                                // The span covers the whole title string, from 0 to
                                                // its length, so the dialog title is centered.
                                                setSpan(
                                                    AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                                                    0,
                                                    length,
                                                    0
                                                )
                                            }
                                        )
                                        .setMessage(getString(R.string.error_login_authentication))
                                        .setPositiveButton(getString(R.string.dialog_button_ok)) { _, _ ->
                                            rootActivity.supportFragmentManager.popBackStack()
                                        }
                                        .show()
                                    dialog.setCancelable(false)
                                }
                                else -> {
                                    BitmapScaler.showMessageDialog(
                                        rootActivity,
                                        getString(R.string.dialog_error_title),
                                        error,
                                        getString(R.string.dialog_button_ok)
                                    )
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

}
