/*
 * Decides the scroll shadow once the dialog body has real measurements, then stops listening.
 * Styles 3, 6 and 7 hide the shadow; other styles show it only when the scroll viewport is shorter
 * than its content and the body is not GONE. The change is posted to the UI thread.
 */
package app.message

import android.view.View
import android.view.ViewTreeObserver

internal class MessageDialogLayoutListener(
    val view: View,
    val style: Int,
    val dialog: MessageDialog
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // A layout pass with a zero width or height is ignored, so the listener stays registered
        // until a real layout arrives.
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // 本文のないレイアウトでは影を表示しない
            when (style) {
                3, 6, 7 -> {
                    val activity = dialog.activity ?: return
                    activity.runOnUiThread(HideShadowRunnable(dialog))
                }
                else -> {
                    // 本文が最後までスクロールされていなければ影を表示
                    val currentHeight = dialog.contentScroll.height
                    val fullHeight = dialog.contentScroll.getChildAt(0).measuredHeight
                    // Example: a 1200 px viewport over a 1500 px child with the body visible shows
                    // the shadow.
                    if (currentHeight < fullHeight && dialog.content.visibility != View.GONE) {
                        val activity = dialog.activity ?: return
                        activity.runOnUiThread(ShowShadowRunnable(dialog))
                    }
                }
            }
        }
    }
}
