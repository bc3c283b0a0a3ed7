/*
 * Opens a delete confirmation for a ShopAppList row on every tap, with no duplicate check. The
 * message joins the delete warning, the app name and the member number stored for the entry's app
 * id. WagamachiDeleteConfirmListener performs the removal, and WagamachiDeleteCancelListener only
 * closes the dialog.
 */
package app.shopedit;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.gartador.sobaman.R;
import app.model.ShopAppList;
import app.prefs.AppPreferences;

/* -------------------- 削除ボタンクリック -------------------- */
class WagamachiDeleteClickListener implements View.OnClickListener {

    final WagamachiEditAdapter adapter;
    final ShopAppList entry;
    final WagamachiEditAdapter.WagamachiEditViewHolder holder;

    WagamachiDeleteClickListener(WagamachiEditAdapter adapter, ShopAppList entry, WagamachiEditAdapter.WagamachiEditViewHolder holder) {
        this.adapter = adapter;
        this.entry = entry;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {


        // Reads adapter.context, which is set when the adapter creates a view holder, so a row
        // must have been created first.
        String userId = AppPreferences.getInstance(adapter.context).getUserId(String.valueOf(entry.getAppId()));
        String title = adapter.context.getResources().getString(R.string.dialog_confirm_title);
        String msg = adapter.context.getResources().getString(R.string.app_delete_attention) + "\nAPP :" + entry.getAppName()
                + "\nモバイル会員番号 :" + userId;
        String strYes = adapter.context.getResources().getString(R.string.dialog_button_yes);
        String strNo = adapter.context.getResources().getString(R.string.dialog_button_cancel);

        AlertDialog alertDialog = new AlertDialog.Builder(adapter.context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(strYes, new WagamachiDeleteConfirmListener(this))
                .setNegativeButton(strNo, new WagamachiDeleteCancelListener(this))
                .show();
        // Back presses and outside touches cannot close the dialog, so one of the two buttons must
        // be chosen.
        alertDialog.setCancelable(false);
        TextView tvMessage = alertDialog.findViewById(android.R.id.message);
        tvMessage.setGravity(Gravity.CENTER);
    }
}
