/*
 * Shows a completion screen after an account step. The Int in the COMPLETE_TYPE argument picks one
 * of three panels: authentication, password change or password reset. Each panel inflates the same
 * complete layout into the contents area and wires its action button to a move request for the
 * login screen. onCreateView reads the arguments, swallows back presses and inflates the view, and
 * bindViews then fills the panel, so the arguments must be read first. onResume sets up the
 * navigation fragment from the LEFT_NAVI_HIDE and BACK_SETTINGS flags, and onDestroy resets the
 * activity flag that onCreateView set.
 */
package jp.gartador.sobaman.fragment.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import jp.gartador.sobaman.R
import jp.gartador.sobaman.RootActivityImpl
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment
import jp.gartador.sobaman.fragment.ui.components.ButtonStyler

class AccountCompleteFragment : AbstractCommonFragment() {
    /**
     * Assigned in onCreateView and used by the later lifecycle methods and by every panel builder.
     */
    private lateinit var rootActivity: RootActivityImpl

    private lateinit var headerTitleTextView: TextView
    private var contentsLayout: LinearLayout? = null
    /**
     * Comes from LEFT_NAVI_HIDE; when true, onResume gives both navigation sections mode 3 instead
     * of the usual modes.
     */
    private var hideLeftNavi = false
    /**
     * Comes from BACK_SETTINGS and only matters when hideLeftNavi is false, where it moves the
     * secondary mode from 1 to 10.
     */
    private var backSettings = false
    /**
     * Comes from COMPLETE_TYPE: 0 is authentication, 1 is password change and 2 is password reset.
     * Any other value adds no panel to the contents area.
     */
    private var completeType: Int = 0
    /**
     * Holds the action button of whichever panel was built last.
     */
    private var doActionButton: Button? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootActivity = activity as RootActivityImpl

        // バックボタン無効化
        rootActivity.backPressEnabled = true

        // The callback starts enabled because backPressEnabled was just set to true, and its empty
        // handler consumes the back press. It is bound to viewLifecycleOwner, so it is removed
        // together with this view.
        rootActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(rootActivity.backPressEnabled) {
            override fun handleOnBackPressed() {
                // 戻る操作では何もしない
            }
        })

        // Each flag is read only when its key is present, so a missing key keeps the field default
        // (false, false, 0); an absent COMPLETE_TYPE therefore shows the authentication panel.
        val arg: Bundle? = arguments

        // 左ナビ非表示フラグ
        if (arg != null && arg.containsKey("LEFT_NAVI_HIDE")) {
            hideLeftNavi = arg.getBoolean("LEFT_NAVI_HIDE", false)
        }

        // 完了画面の種別
        if (arg != null && arg.containsKey("COMPLETE_TYPE")) {
            completeType = arg.getInt("COMPLETE_TYPE", 0)
        }

        if (arg != null && arg.containsKey("BACK_SETTINGS")) {
            backSettings = arg.getBoolean("BACK_SETTINGS", false)
        }

        // レイアウトファイルからViewを作成
        val view: View = inflater.inflate(R.layout.fragment_user_account_change_complete, container, false)

        // This must follow the argument reads above, because bindViews chooses the panel from
        // completeType.
        bindViews(view)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()

        // バックボタン無効化の解除
        rootActivity.backPressEnabled = false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // クリック制御のフラグのクリア
        rootActivity.clearPendingFlag()

        // ヘッダー・左メニュー・フッター表示
        val navigationFragment = rootActivity.navigationFragment
        // Navigation setup and the background load run only when the activity has a navigation
        // fragment. Example: hideLeftNavi false and backSettings true give primary 1, secondary
        // 10, header 4 and footer 4.
        if (navigationFragment != null) {
            if (hideLeftNavi) {
                // The activity's retry counter is reset only on the hidden-navigation path.
                rootActivity.callRetryCount = 0
                navigationFragment.setPrimaryMode(3)
                navigationFragment.setSecondaryMode(3)
            } else {
                navigationFragment.setPrimaryMode(1)
                if(!backSettings) {
                    navigationFragment.setSecondaryMode(1)
                } else {
                    navigationFragment.setSecondaryMode(10)
                }

            }
            navigationFragment.setHeaderMode(4)
            navigationFragment.setFooterMode(4)

            rootActivity.loadDataInBackground(true)
        }

        // 詳細画面は非表示
        if (rootActivity.detailFragment != null) {
            rootActivity.setFragmentVisible(false)
        }
    }

    private fun bindViews(rootView: View) {
        // Both views are looked up before any panel is built, because each show method writes the
        // header title and inflates into contentsLayout.
        contentsLayout = rootView.findViewById<View>(R.id.contents_linearLayout) as LinearLayout
        headerTitleTextView = rootView.findViewById<View>(R.id.header_textView) as TextView
        // Example: with COMPLETE_TYPE 2 in the arguments, showPasswordResetComplete runs and its
        // button leads to the login screen.
        if(completeType == 0){
            showAuthenticationComplete()
        } else if (completeType == 1) {
            showPasswordChangeComplete()
        } else if (completeType == 2) {
            showPasswordResetComplete()
        }
    }

    private fun showAuthenticationComplete() {
        if (contentsLayout != null) {
            // Clearing first keeps repeated calls from stacking panels in the contents area.
            contentsLayout!!.removeAllViews()

            headerTitleTextView.text = getString(R.string.authentication_title_text)
            // When a root is passed, inflate attaches the layout to contentsLayout and returns
            // contentsLayout itself, so the button lookup below searches the whole contents area.
            val inflateView = layoutInflater.inflate(R.layout.fragment_user_account_inflate_complete, contentsLayout!!)

            doActionButton = inflateView.findViewById<View>(R.id.do_action_button) as Button
            ButtonStyler.applyStyle(rootActivity, doActionButton!!)

            doActionButton?.setOnClickListener(this::onLoginActionClick)
        }
    }

    /**
     * Like the handlers of the other two panels, this asks the host through callback to move to
     * the login screen, tagged with this fragment's tag and sent with no arguments.
     */
    private fun onLoginActionClick(view: View) {
        // ログインに戻る
        this.callback.onMoveRequest(tag, "move_user_account_login", null);
    }



    private fun showPasswordChangeComplete() {
        if (contentsLayout != null) {
            contentsLayout!!.removeAllViews()

            headerTitleTextView.text = getString(R.string.password_reset_title_text)
            // Uses the same layout as the authentication panel, but the explain and info texts are
            // replaced with the password-change strings.
            val inflateView = layoutInflater.inflate(R.layout.fragment_user_account_inflate_complete, contentsLayout!!)
            val completeExplainText = inflateView.findViewById<TextView>(R.id.complete_explain_textView)
            completeExplainText.text = getString(R.string.register_complete_title)
            val completeInfoText = inflateView.findViewById<TextView>(R.id.complete_info_textView)
            completeInfoText.text = getString(R.string.password_change_complete_text)


            doActionButton = inflateView.findViewById<View>(R.id.do_action_button) as Button
            ButtonStyler.applyStyle(rootActivity, doActionButton!!)

            doActionButton?.setOnClickListener(this::onPasswordChangeCompleteClick)
        }

    }

    private fun onPasswordChangeCompleteClick(view: View) {
        // ログイン
        this.callback.onMoveRequest(tag, "move_user_account_login", null);
    }


    private fun showPasswordResetComplete() {
        if (contentsLayout != null) {
            contentsLayout!!.removeAllViews()

            headerTitleTextView.text = getString(R.string.password_reset_title_text)
            // Uses the same layout again, this time with the password-reset strings in the explain
            // and info texts.
            val inflateView = layoutInflater.inflate(R.layout.fragment_user_account_inflate_complete, contentsLayout!!)
            val completeExplainText = inflateView.findViewById<TextView>(R.id.complete_explain_textView)
            completeExplainText.text = getString(R.string.password_reset_complete_title_text)
            val completeInfoText = inflateView.findViewById<TextView>(R.id.complete_info_textView)
            completeInfoText.text = getString(R.string.password_reset_check_email_text)


            doActionButton = inflateView.findViewById<View>(R.id.do_action_button) as Button
            ButtonStyler.applyStyle(rootActivity, doActionButton!!)

            doActionButton?.setOnClickListener(this::onPasswordResetCompleteClick)
        }
    }

    private fun onPasswordResetCompleteClick(view: View) {
        // ログイン
        this.callback.onMoveRequest(tag, "move_user_account_login", null);
    }


}
