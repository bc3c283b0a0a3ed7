package app.shopedit;

import android.content.DialogInterface;

/**
 * Yes button. The order is: remove the installed shop, then drop the row, then push the shortened
 * list to the edit fragment.
 */
class ShopDeleteConfirmListener implements DialogInterface.OnClickListener{
    final ShopDeleteListener listener;

    ShopDeleteConfirmListener(ShopDeleteListener _listener) {
        listener = _listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        //削除実行
        int shopID = listener.item.getAppId();

        String shopCode = listener.item.getShopCode();

        listener.adapter.activity.removeInstalledItem(shopCode, String.valueOf(shopID));

        // The position is read now, not at bind time, because swaps may have moved the row since.
        listener.adapter.removeItem(listener.holder.getAdapterPosition());
        listener.adapter.activity.editShopFragment.updateShopList(listener.adapter.items);


    }
}
