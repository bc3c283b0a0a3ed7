/*
 * Negative-button handler for the Wagamachi delete confirmation dialog; it only dismisses the
 * dialog and leaves the list unchanged.
 */
package app.shopedit;

import android.content.DialogInterface;

class WagamachiDeleteCancelListener implements DialogInterface.OnClickListener {

    final WagamachiDeleteClickListener clickListener;

    WagamachiDeleteCancelListener(WagamachiDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
