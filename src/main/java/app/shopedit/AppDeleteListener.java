/*
 * Handles a tap on the delete area that a swipe reveals on an app row. When another entry has the
 * same app ID under a different code, the row is removed at once. The activity drops the menu
 * item, the adapter drops the row, and the app search fragment gets the updated list. Otherwise a
 * dialog shows the app name and the member ID stored for that app. Its confirm button runs the
 * same removal through AppDeleteConfirmListener, and its cancel button only closes it.
 */
package app.shopedit;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.model.AppItem;
import app.prefs.AppPreferences;

import jp.gartador.sobaman.R;

class AppDeleteListener implements View.OnClickListener {
    final AppItem item;
    final AppEditAdapter.AppEditViewHolder holder;
    final AppEditAdapter adapter;

    AppDeleteListener(AppEditAdapter _adapter, AppItem _data, AppEditAdapter.AppEditViewHolder _holder){
        adapter = _adapter;
        item = _data;
        holder = _holder;
    }

    @Override
    public void onClick(View view) {
        // 同じIDが別コードで登録済みならダイアログなしで削除する
        if ((adapter.hasConflictingEntry(item.getAppCode(), item.getAppId()))) {
            // The position is read when the tap happens, not at bind time, since drags may have
            // moved the row. A negative value means the holder has no position, so nothing is
            // removed.
            int position = holder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            adapter.activity.removeStaleMenuItem(String.valueOf(item.getAppCode()), String.valueOf(item.getAppId()));
            adapter.removeItem(position);
            adapter.activity.appSearchOmiseFragment.updateAppList(adapter.items);
        } else {
            int appId = item.getAppId();
            AppPreferences pref = AppPreferences.getInstance(adapter.context);
            // The ID is looked up by the app ID as a string and is used only in the dialog text.
            String mobileId = pref.getUserId(String.valueOf(appId));

            // ダイアログで確認
            String dialogTitle = adapter.context.getResources().getString(R.string.dialog_confirm_title);
            String dialogMessage = adapter.context.getResources().getString(R.string.app_delete_attention) + "\nAPP :" + item.getAppName() + "\nモバイル会員番号 :" + mobileId;
            String yesBtn = adapter.context.getResources().getString(R.string.dialog_button_yes);
            String noBtn = adapter.context.getResources().getString(R.string.dialog_button_cancel);

            AlertDialog alertdlg = new AlertDialog.Builder(adapter.context)
                    .setTitle(dialogTitle)
                    .setMessage(dialogMessage)
                    .setPositiveButton(yesBtn, new AppDeleteConfirmListener(this))
                    .setNegativeButton(noBtn, new AppDeleteCancelListener(this))
                    .show();
            // The back button and taps outside do not close the dialog, so the user must pick one
            // of the two buttons.
            alertdlg.setCancelable(false);

            // The message view only exists once show() has run, so it is looked up afterwards to
            // centre the multi-line text.
            TextView message = alertdlg.findViewById(android.R.id.message);
            message.setGravity(Gravity.CENTER);
        }
    }
}
