package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Fetches the link page a guest user is sent to (WebFragment with IS_APILINK). The app's config
 * has no address for it (no AppConfig key names a link API), so the task can only report that the
 * link is not available: onStart, onFailure, onFinish, on the main thread.
 */
public class ApiLinkTask {

	public interface ApiLinkListener {
		void onStart(String msg);

		void onTimeout(String msg);

		void onLinkReceived(String url);

		void onCancel(String msg);

		void onFailure(String msg);

		void onFinish(String msg);
	}

	private final ApiLinkListener listener;

	public ApiLinkTask(Context context, ApiLinkListener listener) {
		this.listener = listener;
	}

	public void execute() {
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onStart("");
			listener.onFailure("no link address in the config");
			listener.onFinish("");
		});
	}
}
