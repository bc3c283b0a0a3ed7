package jp.gartador.sobaman.common.method;

import android.os.Bundle;
import android.util.Log;

/**
 * STAND-IN. The app reports screen views to an analytics service, a host that isn't here; this
 * class only logs them.
 */
public class AnalyticsTracker {

	public static void sendScreenView(AnalyticsTracker tracker, String screenName, String className) {
		Log.d("AnalyticsTracker", screenName + " " + className);
	}

	// ---- In-app browser ----

	public static void trackScreen(AnalyticsTracker tracker, String screenName, String className) {
		sendScreenView(tracker, screenName, className);
	}

	// The point and reservation screens' name
	public static void track(AnalyticsTracker tracker, String screenName, String className) {
		sendScreenView(tracker, screenName, className);
	}

	/** An event of a screen with its values; only logged. */
	public void logEvent(String screenName, String event, Bundle params) {
		Log.d("AnalyticsTracker", screenName + " " + event + " " + params);
	}
}
