/*
 * Hides the dialog's scroll shadow when run on the UI thread.
 */
package app.message

import android.view.View

internal class HideShadowRunnable(val dialog: MessageDialog) : Runnable {
    override fun run() {
        dialog.shadowView.visibility = View.GONE
    }
}
