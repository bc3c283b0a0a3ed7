/*
 * Shows the dialog's scroll shadow and raises the body's bottom padding to 15 dp, up from 10 dp.
 */
package app.message

import android.view.View
import app.util.DisplayUtil

internal class ShowShadowRunnable(val dialog: MessageDialog) : Runnable {
    override fun run() {
        dialog.shadowView.visibility = View.GONE
        dialog.shadowView.visibility = View.VISIBLE
        val displayContext = dialog.content.context
        val bottomPadding = DisplayUtil.dpToPx(displayContext, 15.0)
        dialog.content.setPadding(0, 0, 0, bottomPadding)
    }
}
