/*
 * Handles the cancel button of a shop-delete dialog. It can be built from a ShopDeleteListener or
 * a ShopDeleteClickListener, with the other field left null. A click only dismisses the dialog.
 */
package app.shopedit;

import android.content.DialogInterface;

class ShopDeleteCancelListener implements DialogInterface.OnClickListener {
    final ShopDeleteListener listener;

    final ShopDeleteClickListener clickListener;

    ShopDeleteCancelListener(ShopDeleteListener _listener){
        listener= _listener;
        clickListener = null;
    }

    ShopDeleteCancelListener(ShopDeleteClickListener clickListener) {
        this.listener = null;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
