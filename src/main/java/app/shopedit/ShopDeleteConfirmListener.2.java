package app.shopedit;

import android.content.DialogInterface;

class ShopDeleteConfirmListener implements DialogInterface.OnClickListener {

    final ShopDeleteClickListener clickListener;

    ShopDeleteConfirmListener(ShopDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The same three steps and order as the duplicate path in ShopDeleteClickListener: activity
     * order data, then the adapter list, then the helper.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.activity.removeStaleOrderItem(
                String.valueOf(clickListener.entry.getShopCode()),
                String.valueOf(clickListener.entry.getAppId())
        );
        clickListener.adapter.removeItem(clickListener.holder.getAdapterPosition());
        clickListener.adapter.activity.shopEditHelper.updateItems(clickListener.adapter.items);
    }
}
