package jp.gartador.sobaman.common.method;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** The news detail's image pager; its taps also go to a gesture listener (single and double tap). */
public class NewsViewPager extends ViewPager {
	private GestureDetector gestureDetector;

	public NewsViewPager(Context context) {
		super(context);
	}

	public void setGestureListener(Context context, GestureDetector.SimpleOnGestureListener listener) {
		gestureDetector = new GestureDetector(context, listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
