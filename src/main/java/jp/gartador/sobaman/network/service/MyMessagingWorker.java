package jp.gartador.sobaman.network.service;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import jp.gartador.sobaman.RootActivityImpl;

/**
 * Keeps a push message that came while the app had not checked its messages
 * (RootActivityImpl.checkDone): the work is retried until the app has, then the message goes to
 * the lock-screen dialog with the same extras as MyFirebaseMessagingService gives it.
 */
public class MyMessagingWorker extends Worker {

    private static final String[] KEYS = {"app_name", "app_id", "message", "news_id", "coupons_id",
            "tickets_id", "histories_id", "push_notification_id"};

    public MyMessagingWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        if (!RootActivityImpl.checkDone) {
            return Result.retry();
        }
        Data data = getInputData();
        Intent dialogIntent = new Intent(getApplicationContext(), SleepAlertDialogActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        dialogIntent.setType("notification");
        for (String key : KEYS) {
            dialogIntent.putExtra(key, data.getString(key));
        }
        getApplicationContext().startActivity(dialogIntent);
        return Result.success();
    }
}
