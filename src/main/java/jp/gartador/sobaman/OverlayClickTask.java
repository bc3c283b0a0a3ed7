/*
 * Closes the overlay on the main thread, but only while the activity does not report beacon mode.
 * It clears the call, overlay and busy flags, removes both images, and redraws the stamp fragment.
 */
package jp.gartador.sobaman;

class OverlayClickTask implements Runnable {
	final OverlayClickListener parent;

	OverlayClickTask(OverlayClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		if (parent.activity.isBeaconEnabled) {
			return;
		}
		parent.activity.callInProgress = false;
		parent.activity.overlayVisible = false;
		parent.layout.removeView(parent.imageFirst);
		parent.layout.removeView(parent.imageSecond);
		parent.activity.isBusy = false;
		// The saved case updates the stamps with the captured text; otherwise it reads the stamp
		// code from the static member info.
		if (parent.fromSaved) {
			parent.activity.stampFragment.refreshStampFrame();
			parent.activity.stampFragment.updateStamps(true, parent.text);
		} else {
			parent.activity.stampFragment.refreshStampFrame();
			parent.activity.stampFragment.updateStamps(true, RootActivityImpl.memberInfo.getStampCode());
		}
	}
}
