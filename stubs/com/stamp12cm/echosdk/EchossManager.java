package com.stamp12cm.echosdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the Echoss stamp device SDK (com.stamp12cm.echosdk), which no registry serves.
 * The real SDK checks the licence key with its server and then talks to the stamp device; neither
 * is here, so initialisation always answers through the error callback (on the main thread), and
 * the automatic retry asks again every retry interval until it is stopped.
 */
public class EchossManager {

    public interface OnEchossManagerListener {
        void OnInit(String libVersion, String spVersion);

        void OnInitError(String code, String message);
    }

    /** Error code given when the SDK cannot start: no stamp device or licence server here. */
    public static final String ERROR_NOT_AVAILABLE = "E999";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable retry;

    public static void initEchossLib(Activity activity, String licenseKey, boolean b1, boolean b2,
                                     final OnEchossManagerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnInitError(ERROR_NOT_AVAILABLE, "stamp device not available");
            }
        });
    }

    public static void initEchossLibAutoRetry(final Activity activity, final String licenseKey, final boolean b1,
                                              final boolean b2, final OnEchossManagerListener listener, final int retryMs) {
        stopEchossLibAutoRetry();
        retry = new Runnable() {
            @Override
            public void run() {
                listener.OnInitError(ERROR_NOT_AVAILABLE, "stamp device not available");
                if (retry == this) {
                    handler.postDelayed(this, retryMs);
                }
            }
        };
        handler.post(retry);
    }

    public static void stopEchossLibAutoRetry() {
        if (retry != null) {
            handler.removeCallbacks(retry);
            retry = null;
        }
    }
}
