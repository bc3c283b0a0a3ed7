/*
 * Handles Firebase Cloud Messaging events for the app. On construction it asks for the Firebase
 * installation id and stores it in AppPreferences. A new token is saved to preferences, and then a
 * broadcast tells RootActivityImpl about it. A data message is checked against the stored shop
 * list before anything is shown. If RootActivityImpl.checkDone is false, the message is handed to
 * WorkManager through MyMessagingWorker. Otherwise the device vibrates and
 * SleepAlertDialogActivity is launched with the message fields.
 */
package jp.gartador.sobaman.network.service;

import android.content.Intent;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.regex.Pattern;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

import app.prefs.AppPreferences;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The id arrives asynchronously and is saved only when the task succeeds. A failed lookup
     * leaves the stored value unchanged and logs nothing.
     */
    public MyFirebaseMessagingService() {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    String deviceIdToken = task.getResult();
                    AppPreferences.getInstance(getApplicationContext()).setDeviceIdFcm(deviceIdToken);
                }
            }
        });
    }

    /**
     * send refresh broadcast receiver that new token is refresh
     * @param token
     */
    private void sendRefreshBroadcast(String token) {
        // The broadcast carries only the action. Receivers get the new token from preferences,
        // which onNewToken fills before it calls this method.
        Intent intent = new Intent();
        intent.setAction(RootActivityImpl.broadcastToken);
        sendBroadcast(intent);
    }

    /**
     * On new token
     * @param token
     */
    @Override
    public void onNewToken(String token) {

        // The token is saved before the broadcast is sent, so a receiver that reacts at once reads
        // the new value.
        AppPreferences.getInstance(getApplicationContext()).setDeviceFcm(token);

        sendRefreshBroadcast(token);

    }

    /**
     * On message received
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any exception thrown while handling the message is caught and ignored, so the message is
        // dropped without a trace.
        try {
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {

                // A key missing from the payload gives null for that field, and null is passed on
                // as-is.
                Map<String, String> values = remoteMessage.getData();
                // Receive all data from payload
                String appName = values.get("apps_name");
                String appId = values.get("apps_id");
                String message = values.get("message");
                String newsId = values.get("news_id");
                String couponsId = values.get("coupons_id");
                String ticketsId = values.get("tickets_id");
                String historiesId = values.get("histories_id");
                String pushNotificationId = values.get("push_notification_id");
                // This flag is set before the shop-list filter runs, so it is set even for
                // messages that are filtered out.
                AppPreferences.getInstance(getApplicationContext()).setStartActivitySuccess(true);

                String array = AppPreferences.getInstance(this).getArrayShop();

                boolean canOpen = false;
                // An empty shop list lets every app through. Otherwise the stored text must
                // contain "APP_ID": plus the id, e.g. "APP_ID":12, not followed by another digit.
                if (array.isEmpty() || Pattern.compile("\"APP_ID\":" + Pattern.quote(String.valueOf(appId)) + "(?!\\d)").matcher(array).find()){
                    canOpen = true;
                }

                if(canOpen) {

                    // Until checkDone is true, the message goes to WorkManager instead, with no
                    // vibration or dialog, and handling ends here.
                    if (!RootActivityImpl.checkDone) {
                        enqueueNotificationWork(values);
                        return;
                    }

                    // The waveform is timings in milliseconds: wait 0, vibrate 100, pause 300,
                    // then vibrate 1000.
                    long[] vibrationPattern = {0, 100, 300, 1000};
                    Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);

                    // 0 : the pattern will repeat at the first element
                    // -1 : don't repeat
                    vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));

                    // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                    // application context rather than an activity. CLEAR_TOP together with the
                    // "notification" type lets a running SleepAlertDialogActivity receive the
                    // intent in onNewIntent, which checks for that exact type.
                    Intent dialogIntent = new Intent(getApplicationContext(), SleepAlertDialogActivity.class);

                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.setType("notification");
                    dialogIntent.putExtra("message", message);
                    dialogIntent.putExtra("app_name", appName);
                    dialogIntent.putExtra("app_id", appId);
                    dialogIntent.putExtra("news_id", newsId);
                    dialogIntent.putExtra("coupons_id", couponsId);
                    dialogIntent.putExtra("tickets_id", ticketsId);
                    dialogIntent.putExtra("histories_id", historiesId);
                    dialogIntent.putExtra("push_notification_id", pushNotificationId);

                    getApplicationContext().startActivity(dialogIntent);
                }

            }
        }catch (Exception e) {
        }
    }

    /**
     * Builds the worker input from the payload. The title and button text come from string
     * resources here, so the worker gets ready-made text. This path also forwards
     * "push_messages_id", which the direct dialog path does not pass.
     */
    private void enqueueNotificationWork(Map<String, String> data) {

        String title = getString(R.string.dialog_notification_title);
        String button = getString(R.string.dialog_button_close);
        Data workData = new Data.Builder()
                .putString("app_name", data.get("apps_name"))
                .putString("app_id", data.get("apps_id"))
                .putString("title", title)
                .putString("button", button)
                .putString("message", data.get("message"))
                .putString("push_messages_id", data.get("push_messages_id"))
                .putString("news_id", data.get("news_id"))
                .putString("coupons_id", data.get("coupons_id"))
                .putString("tickets_id", data.get("tickets_id"))
                .putString("histories_id", data.get("histories_id"))
                .putString("push_notification_id", data.get("push_notification_id"))
                .build();

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(MyMessagingWorker.class)
                        .setInputData(workData)
                        .build();

        // The request is a single one-time job, and MyMessagingWorker reads the keys above from
        // its input data.
        WorkManager
                .getInstance(this)
                .beginWith(workRequest)
                .enqueue();
    }
}
