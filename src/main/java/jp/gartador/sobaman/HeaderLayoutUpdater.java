/*
 * Holds one header-visibility choice for an activity. When run from any thread, it posts a
 * HeaderLayoutUpdaterTask to the main looper, which applies that choice.
 */
package jp.gartador.sobaman;

import android.os.Handler;
import android.os.Looper;

class HeaderLayoutUpdater implements Runnable {
	final RootActivityImpl activity;
	final boolean showHeader;

	HeaderLayoutUpdater(RootActivityImpl activity, boolean showHeader) {
		this.activity = activity;
		this.showHeader = showHeader;
	}

	@Override
	public void run() {
		new Handler(Looper.getMainLooper()).post(new HeaderLayoutUpdaterTask(this));
	}
}
