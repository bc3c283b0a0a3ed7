/*
 * Positive-button handler for the Wagamachi delete dialog. It removes the row from the activity's
 * installed items, then from the adapter, then passes the shortened list to editShopFragment.
 */
package app.shopedit;

import android.content.DialogInterface;

class WagamachiDeleteConfirmListener implements DialogInterface.OnClickListener {

    final WagamachiDeleteClickListener clickListener;

    WagamachiDeleteConfirmListener(WagamachiDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read at confirm time; a negative value means the row is gone, so no step runs.
        int position = clickListener.holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        clickListener.adapter.activity.removeInstalledItem(
                clickListener.entry.getShopCode(),
                String.valueOf(clickListener.entry.getAppId())
        );
        clickListener.adapter.removeItem(position);
        clickListener.adapter.activity.editShopFragment.setItems(clickListener.adapter.items);
    }
}
