/*
 * Applies the header choice held by its HeaderLayoutUpdater on the main thread. It toggles the
 * navigation fragment's header and then anchors the drawer layout either below the header or at
 * the top.
 */
package jp.gartador.sobaman;

import android.widget.RelativeLayout;

class HeaderLayoutUpdaterTask implements Runnable {
	final HeaderLayoutUpdater parent;

	HeaderLayoutUpdaterTask(HeaderLayoutUpdater parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		// A finishing activity is skipped so that views being torn down are not touched.
		if (parent.activity.isFinishing()) {
			return;
		}
		// Without a navigation fragment nothing changes, and that includes the drawer.
		if (parent.activity.navigationFragment != null) {
			parent.activity.navigationFragment.setHeaderVisible(parent.showHeader);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.activity.drawerLayout.getLayoutParams();
			// Anchor 0 drops the rule, so the drawer moves up into the header's space.
			layoutParams.addRule(RelativeLayout.BELOW, parent.showHeader ? R.id.header : 0);
			parent.activity.drawerLayout.setLayoutParams(layoutParams);
		}
	}
}
