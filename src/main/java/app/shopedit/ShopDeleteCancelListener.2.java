package app.shopedit;

import android.content.DialogInterface;

class ShopDeleteCancelListener implements DialogInterface.OnClickListener {

    final ShopDeleteClickListener clickListener;

    ShopDeleteCancelListener(ShopDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only closes the dialog; the list and stored data stay as they were.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
