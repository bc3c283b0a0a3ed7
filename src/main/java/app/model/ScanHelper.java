package app.model;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The web page's bridge "android" (WebFragment). The page calls the bridge's methods, each with
 * the name of its JavaScript function to call back where it waits for an answer; the helper
 * hands the calls to its listener on the main thread and keeps the script that answers the page
 * until the web screen runs it. The JavaScript names are the page's contract, which is not in
 * this project: the ones below are the app's side of it.
 */
public class ScanHelper {

	/** The page's functions that get the scanned QR code and barcode values. */
	public static String qrMessage = "";
	public static String barcodeMessage = "";
	/** The script that answers the page, run when the web screen shows again. */
	private static String pendingScript = "";

	private ScanListener listener;
	private Bridge bridge;
	private String authCallback = "";
	private final Handler main = new Handler(Looper.getMainLooper());

	/** What the web screen does for the page's calls. */
	public interface ScanListener {
		void onMoveMember();

		void onSmsRequested(String mobileNumber);

		void onHomeRequested();

		void onBiometricRequested();

		void onQrCodeRequested();

		void onBarcodeRequested();

		void onNavigationLeft();

		/** Whether the page shown is one of the app's own, the only pages the bridge serves. */
		boolean isAppPage();
	}

	/** The results of a biometric check as the page gets them. */
	public static class AuthResultCode {
		public static String succeeded() {
			return "succeeded";
		}

		public static String unavailable() {
			return "unavailable";
		}

		public static String canceled() {
			return "canceled";
		}

		public static String failed() {
			return "failed";
		}
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	public Bridge getBridge() {
		return bridge;
	}

	public void prepare() {
		bridge = new Bridge();
	}

	/**
	 * What the page may call; each call goes to the listener on the main thread, while the app's
	 * own page shows.
	 */
	public class Bridge {
		private void post(Runnable call) {
			main.post(() -> {
				if (listener.isAppPage()) {
					call.run();
				}
			});
		}

		@JavascriptInterface
		public void readQrCode(String callback) {
			qrMessage = callback;
			post(() -> listener.onQrCodeRequested());
		}

		@JavascriptInterface
		public void readBarcode(String callback) {
			barcodeMessage = callback;
			post(() -> listener.onBarcodeRequested());
		}

		@JavascriptInterface
		public void authenticate(String callback) {
			authCallback = callback;
			post(() -> listener.onBiometricRequested());
		}

		@JavascriptInterface
		public void sendSms(String mobileNumber) {
			post(() -> listener.onSmsRequested(mobileNumber));
		}

		@JavascriptInterface
		public void moveHome() {
			post(() -> listener.onHomeRequested());
		}

		@JavascriptInterface
		public void moveMember() {
			post(() -> listener.onMoveMember());
		}

		@JavascriptInterface
		public void navigationLeft() {
			post(() -> listener.onNavigationLeft());
		}
	}

	/** Keeps the call of the page's biometric function with the result code and its message. */
	public void deliverResult(String code, Object value) {
		String message = value instanceof CharSequence ? value.toString() : "";
		setPendingScript(script(authCallback, code, message));
	}

	/** The call of the page's function with the values as JavaScript strings. */
	public static String script(String function, String... values) {
		StringBuilder script = new StringBuilder(function).append('(');
		for (int i = 0; i < values.length; i++) {
			script.append(i == 0 ? "" : ",").append(JSONObject.quote(values[i]));
		}
		return script.append(");").toString();
	}

	public static String getPendingScript() {
		return pendingScript;
	}

	public static void setPendingScript(String script) {
		pendingScript = script;
	}
}
