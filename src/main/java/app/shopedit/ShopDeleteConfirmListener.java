/*
 * Handles the confirm button of a shop-delete dialog, built from either a ShopDeleteListener or a
 * ShopDeleteClickListener. With the click listener set, it removes the stale order item, drops the
 * row and updates shopEditHelper. Otherwise it removes the installed item for the shop code and
 * app ID, drops the row from ShopEditAdapter and updates editShopFragment. Both paths read the
 * row's position first and stop when it is negative.
 */
package app.shopedit;

import android.content.DialogInterface;

class ShopDeleteConfirmListener implements DialogInterface.OnClickListener{
    final ShopDeleteListener listener;

    final ShopDeleteClickListener clickListener;

    ShopDeleteConfirmListener(ShopDeleteListener _listener) {
        listener = _listener;
        clickListener = null;
    }

    ShopDeleteConfirmListener(ShopDeleteClickListener clickListener) {
        this.listener = null;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The constructor used decides the path, because only the ShopDeleteClickListener
        // constructor sets clickListener.
        if (clickListener != null) {
            onClickEntry();
            return;
        }

        //削除実行
        // The position is read now, not at bind time, because swaps may have moved the row since.
        // A row already removed by an earlier confirm has none.
        int position = listener.holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        int appId = listener.item.getAppId();

        String shopCode = listener.item.getShopCode();

        listener.adapter.activity.removeInstalledItem(shopCode, String.valueOf(appId));

        listener.adapter.removeItem(position);
        listener.adapter.activity.editShopFragment.updateShopList(listener.adapter.items);


    }

    private void onClickEntry() {
        int position = clickListener.holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        clickListener.adapter.activity.removeStaleOrderItem(
                String.valueOf(clickListener.entry.getShopCode()),
                String.valueOf(clickListener.entry.getAppId())
        );
        clickListener.adapter.removeItem(position);
        clickListener.adapter.activity.shopEditHelper.updateItems(clickListener.adapter.items);
    }
}
