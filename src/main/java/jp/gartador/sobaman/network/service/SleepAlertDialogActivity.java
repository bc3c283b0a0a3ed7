/*
 * Shows a notification alert as a dialog that can appear over the lock screen. onCreate builds the
 * first dialog from the launch intent. onNewIntent builds another dialog for each later intent
 * typed "notification", and earlier dialogs stay on screen. Choosing Open starts RootActivityImpl
 * for that dialog's app id and stores the dialog's content ids per app in AppPreferences. Choosing
 * Close finishes the activity. The id fields are shared by every dialog, so each Open handler
 * restores its own captured ids before saving.
 */
package jp.gartador.sobaman.network.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

import app.prefs.AppPreferences;

public class SleepAlertDialogActivity extends FragmentActivity {

    String TAG = "SleepAlertDialogActivity";
    /**
     * Set to true only by onOpenSelected and onCloseSelected. The FromIntent variants used by
     * onNewIntent dialogs leave it unchanged.
     */
    boolean dismissed = false;

    /**
     * These hold the ids from the latest intent. Open on a dialog first sets them back to that
     * dialog's own ids, so they are saved together with its appId.
     */
    String newsId;
    String couponsId;
    String ticketsId;
    String historiesId;
    String pushNotificationId;

    @Override
    public void onAttachedToWindow() {

    }

    /**
     * Starts RootActivityImpl with the app id, then records the open in preferences. A null id is
     * skipped, so the value stored earlier for that app stays. The alert activity itself is not
     * finished here.
     */
    private void onOpenSelected(String appId, DialogInterface dialog, int which) {
        dismissed = true;

        Intent dialogIntent = new Intent(this, RootActivityImpl.class);
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        dialogIntent.putExtras(bundle);
        dialogIntent.setType("notification_sleep_alert");
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);

        AppPreferences.getInstance(getApplicationContext()).setOpenAppIdOmise(true);
        AppPreferences.getInstance(getApplicationContext()).setStartActivitySuccess(true);

        if (newsId != null) AppPreferences.getInstance(getApplicationContext()).setNewsId(appId, newsId);
        if (couponsId != null) AppPreferences.getInstance(getApplicationContext()).setCouponId(appId, couponsId);
        if (ticketsId != null) AppPreferences.getInstance(getApplicationContext()).setTicketId(appId, ticketsId);
        if (historiesId != null) AppPreferences.getInstance(getApplicationContext()).setTimelineId(appId, historiesId);
        if (pushNotificationId != null) AppPreferences.getInstance(getApplicationContext()).setNotificationId(appId, pushNotificationId);
    }

    /**
     * Closing finishes the whole activity, which also removes any other dialogs it is still
     * showing.
     */
    private void onCloseSelected(DialogInterface dialog, int which){
        dismissed = true;
        finish();
    }

    /**
     * Does the same as onOpenSelected, for dialogs created in onNewIntent, except that it does not
     * set dismissed.
     */
    private void onOpenSelectedFromIntent(String appId, DialogInterface dialog, int which) {

        Intent dialogIntent = new Intent(this, RootActivityImpl.class);
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        dialogIntent.putExtras(bundle);
        dialogIntent.setType("notification_sleep_alert");
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialogIntent);

        AppPreferences.getInstance(getApplicationContext()).setOpenAppIdOmise(true);
        AppPreferences.getInstance(getApplicationContext()).setStartActivitySuccess(true);

        if (newsId != null) AppPreferences.getInstance(getApplicationContext()).setNewsId(appId, newsId);
        if (couponsId != null) AppPreferences.getInstance(getApplicationContext()).setCouponId(appId, couponsId);
        if (ticketsId != null) AppPreferences.getInstance(getApplicationContext()).setTicketId(appId, ticketsId);
        if (historiesId != null) AppPreferences.getInstance(getApplicationContext()).setTimelineId(appId, historiesId);
        if (pushNotificationId != null) AppPreferences.getInstance(getApplicationContext()).setNotificationId(appId, pushNotificationId);
    }

    private void onCloseSelectedFromIntent(DialogInterface dialog, int which){
        finish();
    }

    /**
     * The lock-screen window flags let the alert show, and dismiss the keyguard, when the
     * notification arrives while the device is locked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD

        );
        Intent intent = getIntent();
        String appName = intent.getStringExtra("app_name");
        String appId = intent.getStringExtra("app_id");
        String message = intent.getStringExtra("message");

        newsId = intent.getStringExtra("news_id");
        couponsId = intent.getStringExtra("coupons_id");
        ticketsId = intent.getStringExtra("tickets_id");
        historiesId = intent.getStringExtra("histories_id");
        pushNotificationId = intent.getStringExtra("push_notification_id");
        // The locals freeze this dialog's ids for its Open button. For example, dialog A arrives
        // with news id "5" and dialog B then sets the field to "7". Pressing Open on A puts "5"
        // back before saving it under A's app id.
        String news = newsId;
        String coupons = couponsId;
        String tickets = ticketsId;
        String histories = historiesId;
        String pushId = pushNotificationId;

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_notification_title))
                .setMessage("[" + appName + "]  " + message)
                .setIcon(R.drawable.info_icon)

                .setPositiveButton(getString(R.string.dialog_button_open), (dialog, which) -> {
                    newsId = news;
                    couponsId = coupons;
                    ticketsId = tickets;
                    historiesId = histories;
                    pushNotificationId = pushId;
                    onOpenSelected(appId, dialog, which);
                })
                .setNegativeButton(getString(R.string.dialog_button_close), (dialog, which) -> {
                    onCloseSelected(dialog, which);
                })
                .create();

        // Not cancelable, so Back or a tap outside does not close it. Only the two buttons do.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Runs when a new intent reaches the activity that is already open. Each matching intent adds
     * another dialog on top of any that are still showing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String type  = intent.getType();

        // setFlags with the same flag as mask sets only FLAG_SHOW_WHEN_LOCKED and leaves the other
        // window flags as they are.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Intents of any other type, or with no type, create no dialog here.
        if (type != null && type.equals("notification")) {

            String appName = intent.getStringExtra("app_name");
            String appId = intent.getStringExtra("app_id");
            String message = intent.getStringExtra("message");

            newsId = intent.getStringExtra("news_id");
            couponsId = intent.getStringExtra("coupons_id");
            ticketsId = intent.getStringExtra("tickets_id");
            historiesId = intent.getStringExtra("histories_id");
            pushNotificationId = intent.getStringExtra("push_notification_id");
            String news = newsId;
            String coupons = couponsId;
            String tickets = ticketsId;
            String histories = historiesId;
            String pushId = pushNotificationId;

            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_notification_title))
                    .setMessage("[" + appName + "]  " + message)
                    .setIcon(R.drawable.info_icon)
                    .setPositiveButton(getString(R.string.dialog_button_open), (dialog, which) -> {
                        newsId = news;
                        couponsId = coupons;
                        ticketsId = tickets;
                        historiesId = histories;
                        pushNotificationId = pushId;
                        onOpenSelectedFromIntent(appId, dialog, which);
                    })
                    .setNegativeButton(getString(R.string.dialog_button_close), (dialog, which) -> {
                        onCloseSelectedFromIntent(dialog, which);
                    })
                    .create();

            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }
}
