package sync;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * The web pages' cookie sync (the old CookieSyncManager's calls): the web screen asks for it as it
 * opens, after each page and as it pauses. CookieManager keeps its cookies by itself now; a sync
 * writes them to disk.
 */
public class SyncManager {
	private static SyncManager instance;

	public static synchronized SyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new SyncManager();
		}
		return instance;
	}

	public void refresh() {
	}

	public void syncPage(String url, boolean paused, boolean force) {
		CookieManager.getInstance().flush();
	}
}
