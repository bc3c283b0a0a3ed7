package app.shopedit;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.model.ShopAppList;
import app.prefs.AppPreferences;

import jp.gartador.sobaman.R;

/**
 * Handles a tap on the delete area of a shop row. It always asks first, with a dialog that cannot
 * be cancelled and shows the app name and the member ID stored for the app ID. Confirming hands
 * this listener to ShopDeleteConfirmListener, which does the removal. Cancelling only dismisses
 * the dialog.
 */
class ShopDeleteListener implements View.OnClickListener {
    final ShopAppList item;
    final ShopEditAdapter.ShopEditViewHolder holder;
    final ShopEditAdapter adapter;

    ShopDeleteListener(ShopEditAdapter _adapter, ShopAppList _data, ShopEditAdapter.ShopEditViewHolder _holder){
        adapter = _adapter;
        item = _data;
        holder = _holder;
    }

    @Override
    public void onClick(View view) {
        int appId = item.getAppId();
        AppPreferences pref = AppPreferences.getInstance(adapter.context);
        // The ID is looked up by the app ID as a string and used only in the message.
        // adapter.context is set when the adapter creates holders, so it exists once a row can be
        // tapped.
        String mobileId = pref.getUserId(String.valueOf(appId));

        // ダイアログで確認
        String dialogTitle = adapter.context.getResources().getString(R.string.dialog_confirm_title);
        String dialogMessage = adapter.context.getResources().getString(R.string.app_delete_attention)+"\nAPP :"+item.getAppName()+"\nモバイル会員番号 :"+mobileId;
        String yesBtn = adapter.context.getResources().getString(R.string.dialog_button_yes);
        String noBtn = adapter.context.getResources().getString(R.string.dialog_button_cancel);

        AlertDialog alertdlg = new AlertDialog.Builder(adapter.context)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(yesBtn, new ShopDeleteConfirmListener(this))
                .setNegativeButton(noBtn,new ShopDeleteCancelListener(this))
                .show();
        // The back button and taps outside do not close the dialog, so the user must pick a
        // button.
        alertdlg.setCancelable(false);

        // The message view exists only after show(), so it is looked up then to centre the text.
        TextView message = alertdlg.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
    }
}
