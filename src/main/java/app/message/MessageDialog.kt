/*
 * Shows a server-defined message in a dialog fragment: onCreateDialog inflates the layout, limits
 * the content area's size, and wires the scroll shadow and close button, then showMessage loads
 * the message matching the given triggers on a background thread. Every view change from that load
 * is posted to the UI thread through the host activity, so updates are skipped if the fragment has
 * no activity. applyLayoutStyle picks which of title, image, body and buttons are visible, and
 * registers a one-shot layout listener that decides the bottom shadow once the scroll content is
 * measured. Button taps dismiss the dialog and report the chosen action through onAction, together
 * with a result ID.
 */
package app.message

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import app.api.MessageRepository
import entity.MessageEntity
import app.image.DiskCacheUtil
import app.util.DisplayUtil
import java.util.concurrent.CompletableFuture
import jp.gartador.sobaman.R
import jp.gartador.sobaman.omiseapp.OmiseAppApplication

class MessageDialog : DialogFragment() {
    /**
     * Receives an action key ("coupon", "news", "setting" or "close"), or for web buttons the
     * button's own destination, plus the result ID stored for the shown message (0 if none); it is
     * invoked on the background thread that handleButtonAction runs on.
     */
    var onAction: ((String?, Int) -> Unit)? = null

    @SuppressLint("AppCompatCustomView")
    class DialogButton(context: Context) : Button(context) {
        var destination: String? = null
        var destinationType: String? = null
    }

    lateinit var dialogView: View
    lateinit var closeButton: ImageButton
    lateinit var constraintLayout: ConstraintLayout
    lateinit var contentContainer: RelativeLayout
    lateinit var contentLayout: LinearLayout
    lateinit var contentScroll: ScrollView
    lateinit var bottomContent: RelativeLayout
    lateinit var layout: LinearLayout
    lateinit var title: TextView
    lateinit var image: ImageView
    lateinit var content: TextView
    lateinit var buttonLayout: LinearLayout
    /**
     * Gradient overlay shown while the body can still scroll further down; updateShadowVisibility,
     * applyLayoutStyle and the two shadow runnables all set it.
     */
    lateinit var shadowView: RelativeLayout

    private var maxHeight: Double = 0.0 // ダイアログ本文の最大高さ(px)

    /**
     * Set when a message loads and used on a button tap to look up the result ID; it stays 0 until
     * then.
     */
    private var messageId = 0
    private val buttonClickListener = View.OnClickListener { v ->
        onButtonClicked(v)
    }

    private fun setImageOnUi(bitmap: Bitmap) {
        image.setImageBitmap(bitmap)
        image.invalidate()
    }

    private fun setTitleText(s: String?) {
        title.text = s
        title.invalidate()
    }

    /**
     * 表示するメッセージのメッセージIDとタイトル・本文等を読み込み量を表示する
     * @param triggers 表示するメッセージをトリガー名/トリガーIDで検索
     * @param context コンテキスト
     * @param appId アプリID
     * @param userId ユーザーID
     */
    private fun loadMessageAndShow(triggers: List<String>, context: Context, appId: String, userId: String) {
        // Runs on the background thread started by showMessage; if no message matches the
        // triggers, nothing is shown or reported.
        val messageInfo = OmiseAppApplication.database().messageDao().findByTriggers(triggers) ?: return

        messageId = messageInfo.messageId
        updateTitle(messageInfo.title)

        // 画像リクエスト＆表示
        val imageId = messageInfo.imageId
        // An image is requested only for positive IDs; if the bitmap is not cached, the image view
        // is left unchanged.
        if (imageId != null && imageId > 0) {
            activity?.runOnUiThread {
                loadAndShowImage(context, imageId)
            }
        }
        updateContent(messageInfo.content)

        // ボタン表示
        activity?.runOnUiThread {
            // This is posted before the button creations below, and posts from one thread run in
            // order, so buttons from an earlier load are cleared first and childCount starts at 0.
            buttonLayout.removeAllViewsInLayout() // reset views
        }
        // ボタン表示・作成
        // - 左側のボタンの作成
        if (!messageInfo.leftButtonText.isNullOrEmpty()) {
            activity?.runOnUiThread {
                // With both texts set, the first call sees childCount 0 and builds the left
                // button, and the second sees 1 and builds the right one; createButton picks the
                // side itself.
                createButton(messageInfo)
            }
        }
        // - 右側のボタンの作成
        if (!messageInfo.rightButtonText.isNullOrEmpty()) {
            activity?.runOnUiThread {
                createButton(messageInfo)
            }
        }

        // レイアウトスタイルを適用
        activity?.runOnUiThread {
            applyLayoutStyle(messageInfo.layoutStyle)
        }

        activity?.runOnUiThread {
            dialogView.invalidate()
        }
        // Called right after the UI updates are posted, not after they have run.
        MessageRepository.reportMessageShown(context, appId, userId, messageInfo.messageId.toString())
    }

    private fun loadAndShowImage(context: Context, imageId: Int) {
        // The image ID, as a string, is the disk cache key; the method returns silently if nothing
        // is cached under it.
        val imageBitmap = DiskCacheUtil.loadBitmap(context, imageId.toString()) ?: return
        showImage(imageBitmap)
    }

    /**
     * ボタンクリック時はダイアログを閉じる
     * リンク先処理を行う
     */
    private fun onButtonClicked(view: View?) {
        // 先にダイアログを閉じる
        dismiss()

        // リンク先処理を行う
        CompletableFuture.supplyAsync { handleButtonAction(view) }
    }

    private fun handleButtonAction(view: View?) {
        // Only DialogButton instances get buttonClickListener, so the cast holds for clicks
        // arriving through it.
        val button = view as DialogButton
        val message = OmiseAppApplication.database().messageResultDao().findByMessageId(messageId)
        // The result row is looked up by the ID of the message that was loaded; with no row the
        // action reports 0.
        val resultId = message?.resultId ?: 0
        var destination = button.destination
        // Destination type "3" always routes to the web branch, which forwards the button's
        // destination as it is; for example, type "3" with destination "news" sends "news" through
        // the web branch.
        if ("3" == button.destinationType) {
            destination = "web"
        }

        // A null or unrecognised destination falls through to "close".
        when (destination) {
            "coupon" -> onAction?.invoke("coupon", resultId)
            "web" -> onAction?.invoke(button.destination, resultId)
            "news" -> onAction?.invoke("news", resultId)
            "setting" -> onAction?.invoke("setting", resultId)
            else -> onAction?.invoke("close", resultId)
        }
    }

    /**
     * Wired only to the close button, by bindCloseListener.
     */
    private fun dismissOnClick(v: View) {
        dismiss()
    }

    private fun updateShadowVisibility(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // 本文が最後までスクロールされていなければ影を表示
        val hasMore = contentScroll.canScrollVertically(1)
        // canScrollVertically(1) is true while some body text lies below the visible area; this
        // runs again on every layout change of the scroll view.
        shadowView.visibility = if (hasMore) View.VISIBLE else View.GONE
    }

    private fun setContentText(s: String?) {
        content.text = s
        content.invalidate()
    }

    /**
     * タイトルを設定する
     * @param string タイトル
     */
    fun updateTitle(string: String?) {
        activity?.runOnUiThread {
            setTitleText(string)
        }
    }

    /**
     * リードレイアウト情報を各コンポーネントに適用する
     * @param layoutStyle　1, 2:タイトル・本文・ボタン(画像なし)
     *                     3, 7:画像・ボタン
     *                     4, 5:タイトル・画像・本文・ボタン
     *                     6:画像のみ
     */
    fun applyLayoutStyle(layoutStyle: Int) {
        // The contentLayout dividers, the shadow and the body's 10 dp bottom padding start from
        // these values on each call; ShowShadowRunnable raises the padding to 15 dp when the
        // shadow appears.
        contentLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        shadowView.visibility = View.GONE

        val displayContext = content.context
        val bottomPadding = DisplayUtil.dpToPx(displayContext, 10.0)
        content.setPadding(0, 0, 0, bottomPadding)

        // A style outside 1 to 7 leaves each part's visibility as the layout or a previous call
        // set it.
        when (layoutStyle) {
            1, 2 -> {
                // タイトル・本文・ボタン(画像なし)
                title.visibility = View.VISIBLE
                image.visibility = View.GONE
                content.visibility = View.VISIBLE
                buttonLayout.visibility = View.VISIBLE
            }

            3, 7 -> {
                // 画像・ボタン
                title.visibility = View.GONE
                image.visibility = View.VISIBLE
                content.visibility = View.GONE
                buttonLayout.visibility = View.VISIBLE
                contentLayout.showDividers = LinearLayout.SHOW_DIVIDER_NONE
                layout.showDividers = LinearLayout.SHOW_DIVIDER_NONE
            }

            4, 5 -> {
                // タイトル・画像・本文・ボタン
                title.visibility = View.VISIBLE
                image.visibility = View.VISIBLE
                content.visibility = View.VISIBLE
                buttonLayout.visibility = View.VISIBLE
            }

            6 -> {
                // 画像のみ
                layout.showDividers = LinearLayout.SHOW_DIVIDER_NONE
                title.visibility = View.GONE
                image.visibility = View.VISIBLE
                content.visibility = View.GONE
                buttonLayout.visibility = View.GONE
            }
        }

        // 実際の描画結果を判断してグラデーションの表示をコントロール
        val scrollContent = contentScroll.getChildAt(0)
        scrollContent.viewTreeObserver.apply {
            addOnGlobalLayoutListener(
                MessageDialogLayoutListener(scrollContent, layoutStyle, this@MessageDialog)
            )
        }
    }

    /**
     * メッセージ表示枠内に情報を表示していく
     */
    fun showMessage(context: Context, appId: String, userId: String, triggers: List<String>) {
        // The database query runs on CompletableFuture's default async executor, not the caller's
        // thread; any exception is logged and otherwise dropped.
        CompletableFuture.supplyAsync { loadMessageAndShow(triggers, context, appId, userId) }
            .exceptionally { e ->
                Log.e("MessageDialog", "Failed to load message", e)
                Unit
            }
    }

    /**
     * ボタンを作成しボタン格納用レイアウトに設置する
     * ※ボタンのセットアップ用メソッド
     * @param messageInfo メッセージ情報
     * @return 作成したボタン
     */
    fun createButton(messageInfo: MessageEntity): Button? {
        // Built with the application context; with no activity, btn is null and every btn?. call
        // below is skipped.
        val btn: DialogButton? = activity?.applicationContext?.let { DialogButton(it) }

        // Chooses the slot: with a left text, the current child count is the slot; without one, it
        // is shifted by one so the only button becomes the right one (left empty and no children
        // gives 1). A slot of 2 or more matches neither branch, and that button gets no text or
        // colours.
        when (if (messageInfo.leftButtonText.isNullOrEmpty()) buttonLayout.childCount + 1 else buttonLayout.childCount) {
            0 -> {
                // バインド
                btn?.text = messageInfo.leftButtonText
                // Colour strings must be in a form Color.parseColor accepts, such as #RRGGBB,
                // otherwise it throws IllegalArgumentException.
                btn?.setBackgroundColor(Color.parseColor(messageInfo.leftButtonColor))
                btn?.setTextColor(Color.parseColor(messageInfo.leftButtonTextColor))
                btn?.destination = messageInfo.leftButtonDestination
                btn?.destinationType = messageInfo.leftButtonDestinationType
            }

            1 -> {
                // 2つ目のボタン
                btn?.text = messageInfo.rightButtonText
                btn?.setBackgroundColor(Color.parseColor(messageInfo.rightButtonColor))
                btn?.setTextColor(Color.parseColor(messageInfo.rightButtonTextColor))
                btn?.destination = messageInfo.rightButtonDestination
                btn?.destinationType = messageInfo.rightButtonDestinationType
            }
        }

        // Styling and attaching happen only while an activity exists.
        activity?.also { activity ->
            val horizontalPadding = DisplayUtil.dpToPx(activity.applicationContext, 10.0)
            btn?.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            btn?.isAllCaps = false
            btn?.includeFontPadding = false
            btn?.maxLines = 2
            btn?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F)
            val height = DisplayUtil.dpToPx(activity.applicationContext, 50.0)

            btn?.gravity = Gravity.CENTER
            btn?.setOnClickListener(buttonClickListener)

            // Each button gets weight 1 and a fixed 50 dp height, the same height
            // ButtonOutlineProvider uses for its rounded rectangle.
            val btnLp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height,
                1f
            )
            btnLp.topMargin = 0
            btnLp.gravity = Gravity.CENTER_VERTICAL

            btn?.layoutParams = btnLp

            // The outline together with clipToOutline rounds the button's corners.
            btn?.outlineProvider = ButtonOutlineProvider(this)

            btn?.clipToOutline = true

            buttonLayout.addView(btn)
            buttonLayout.invalidate()
        }

        return btn
    }

    class ButtonOutlineProvider(private val parent: MessageDialog) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // Alpha 0 keeps the outline from casting a shadow while it still defines the clip
            // shape.
            outline?.alpha = 0f
            val cornerRadius = DisplayUtil.dpToPx(parent.requireContext(), 3.0)

            val height = DisplayUtil.dpToPx(parent.requireContext(), 50.0)

            // The height is fixed at 50 dp, not taken from the view, to match createButton;
            // requireContext throws if the fragment is no longer attached.
            outline?.setRoundRect(Rect(0, 0, view!!.width, height), cornerRadius.toFloat())
        }
    }

    class RoundOutlineProvider(private val parent: MessageDialog) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            val cornerRadius = DisplayUtil.dpToPx(parent.requireContext(), 8.0)
            // Uses 8 dp corners over the view's full size; with clipToOutline set in
            // onCreateDialog, this rounds the whole dialog body.
            outline?.setRoundRect(
                Rect(0, 0, view!!.width, view.height),
                cornerRadius.toFloat()
            )
        }
    }

    /**
     * リードに対して閉じるボタンアクションを設定
     */
    fun bindCloseListener() {
        closeButton.setOnClickListener { v -> dismissOnClick(v) }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Inflated with no parent, because setView on the AlertDialog below provides the
        // container.
        dialogView = requireActivity().layoutInflater.inflate(R.layout.message_dialog, null, false)

        // Resolve references
        // - コンテンツレイアウト制約部分
        closeButton = dialogView.findViewById(R.id.message_dialog_close)
        constraintLayout = dialogView.findViewById(R.id.message_dialog_constraint)
        contentContainer = dialogView.findViewById(R.id.message_content_layout)
        contentLayout = dialogView.findViewById(R.id.message_dialog_layout)
        contentScroll = dialogView.findViewById(R.id.dialog_scroll)
        bottomContent = dialogView.findViewById(R.id.message_content_bottom)
        layout = dialogView.findViewById(R.id.messageDialogLayout)
        // - コンテンツ部分
        title = dialogView.findViewById(R.id.message_title)
        image = dialogView.findViewById(R.id.message_image)
        content = dialogView.findViewById(R.id.message_content)
        buttonLayout = dialogView.findViewById(R.id.message_button_layout)
        // - スクロール影
        shadowView = dialogView.findViewById(R.id.message_shadow)

        // 本文が最後までスクロールされていなければ影を表示
        contentScroll.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            updateShadowVisibility(
                v,
                left,
                top,
                right,
                bottom,
                oldLeft,
                oldTop,
                oldRight,
                oldBottom
            )
        }

        // Must run after closeButton is resolved above, since it uses the lateinit field.
        bindCloseListener()

        val builder = AlertDialog.Builder(activity, R.style.MyDialog)
        builder.setView(dialogView)

        ConstraintSet().apply {
            clone(constraintLayout)
            val metrics = resources.displayMetrics
            // Example: on a screen 1080 px wide where 20 dp converts to 60 px, the width limit is
            // 1080 − 120 = 960 px; on a screen 2000 px tall, maxHeight becomes 1600 px.
            val sideMargins = DisplayUtil.dpToPx(constraintLayout.context, 20.0) * 2
            val dialogWide = metrics.widthPixels - sideMargins
            // 縦サイズは画面全体の最大80%幅となりその間は自動決定とする
            maxHeight = metrics.heightPixels * 0.8
            constrainMaxWidth(contentLayout.id, dialogWide)
            constrainMaxHeight(contentLayout.id, maxHeight.toInt())
            // Writes the cloned constraints plus the two new size limits back to constraintLayout.
            applyTo(constraintLayout)
        }

        constraintLayout.outlineProvider = RoundOutlineProvider(this)
        constraintLayout.clipToOutline = true

        val dialog = builder.create()
        // Half dims the activity behind the dialog.
        dialog.window?.setDimAmount(0.5f)

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns what DialogFragment gives; the visible content comes from the dialog built in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The window spans the full screen width and wraps its height, so the ConstraintSet width
        // limit decides how wide the body is.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    /**
     * 本文の読み込み・表示を行う
     */
    private fun updateContent(newText: String?) {
        // Like updateTitle and showImage, this can be called from any thread; the change happens
        // on the UI thread and is dropped if there is no activity.
        activity?.runOnUiThread {
            setContentText(newText)
        }
    }

    /**
     * 画像表示処理
     */
    fun showImage(image: Bitmap) {
        activity?.runOnUiThread {
            setImageOnUi(image)
        }
    }
}
