/*
 * Handles the cancel button of the app-delete confirmation dialog: it only dismisses the dialog,
 * leaving the list and stored data unchanged.
 */
package app.shopedit;

import android.content.DialogInterface;

class AppDeleteCancelListener implements DialogInterface.OnClickListener {
    final AppDeleteListener listener;

    AppDeleteCancelListener(AppDeleteListener _listener){
        listener= _listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
