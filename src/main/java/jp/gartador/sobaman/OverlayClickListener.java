/*
 * Click handler for an overlay made of two image views inside a layout. On click it posts an
 * OverlayClickTask to the main looper, and that task reads every field captured here.
 */
package jp.gartador.sobaman;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class OverlayClickListener implements View.OnClickListener {
	final RootActivityImpl activity;
	final RelativeLayout layout;
	final ImageView imageFirst;
	final ImageView imageSecond;
	/**
	 * Chooses the stamp source in OverlayClickTask: when true the captured text is used, otherwise
	 * the member's stamp code.
	 */
	final boolean fromSaved;
	final String text;

	OverlayClickListener(
			RootActivityImpl activity,
			RelativeLayout layout,
			ImageView imageFirst,
			ImageView imageSecond,
			boolean fromSaved,
			String text) {
		this.activity = activity;
		this.layout = layout;
		this.imageFirst = imageFirst;
		this.imageSecond = imageSecond;
		this.fromSaved = fromSaved;
		this.text = text;
	}

	@Override
	public void onClick(View view) {
		// Posting rather than acting at once keeps all view changes on the main thread.
		new Handler(Looper.getMainLooper()).post(new OverlayClickTask(this));
	}
}
