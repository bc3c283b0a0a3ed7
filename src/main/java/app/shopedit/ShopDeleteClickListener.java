/*
 * Handles a tap on a shop row's delete button. If ShopEditAdapter2.isDuplicate finds another row
 * with the same app id under a different shop code, the row is removed at once with no prompt.
 * Otherwise a non-cancelable confirmation dialog opens, and ShopDeleteConfirmListener and
 * ShopDeleteCancelListener get this listener as their link back to the adapter, entry and holder.
 */
package app.shopedit;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.gartador.sobaman.R;
import app.model.ShopEntry;
import app.prefs.AppPreferences;

/* -------------------- 削除ボタンクリック -------------------- */
class ShopDeleteClickListener implements View.OnClickListener {

    final ShopEditAdapter2 adapter;
    final ShopEntry entry;
    final ShopEditAdapter2.ShopEditViewHolder holder;

    ShopDeleteClickListener(ShopEditAdapter2 adapter, ShopEntry entry, ShopEditAdapter2.ShopEditViewHolder holder) {
        this.adapter = adapter;
        this.entry = entry;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isDuplicate(entry.getShopCode(), entry.getAppId())) {
            // The position is read at tap time because earlier removals shift rows; a negative
            // value means the holder is no longer tied to an item, so nothing is removed.
            int position = holder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            adapter.activity.removeStaleOrderItem(
                    String.valueOf(entry.getShopCode()),
                    String.valueOf(entry.getAppId())
            );
            adapter.removeItem(position);
            adapter.activity.shopEditHelper.updateItems(adapter.items);
            return;
        }

        String userId = AppPreferences.getInstance(adapter.context).getUserId(String.valueOf(entry.getAppId()));
        String title = adapter.context.getResources().getString(R.string.dialog_confirm_title);
        String msg = adapter.context.getResources().getString(R.string.app_delete_attention) + "\nAPP :" + entry.getShopName()
                + "\nモバイル会員番号 :" + userId;
        String strYes = adapter.context.getResources().getString(R.string.dialog_button_yes);
        String strNo = adapter.context.getResources().getString(R.string.dialog_button_cancel);

        AlertDialog alertDialog = new AlertDialog.Builder(adapter.context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(strYes, new ShopDeleteConfirmListener(this))
                .setNegativeButton(strNo, new ShopDeleteCancelListener(this))
                .show();
        alertDialog.setCancelable(false);
        // findViewById finds the message view only because show() has already built the dialog's
        // content.
        TextView tvMessage = alertDialog.findViewById(android.R.id.message);
        tvMessage.setGravity(Gravity.CENTER);
    }
}
