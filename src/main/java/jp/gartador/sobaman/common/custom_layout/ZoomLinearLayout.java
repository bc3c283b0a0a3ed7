package jp.gartador.sobaman.common.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;

import jp.gartador.sobaman.RootActivityImpl;

/**
 * Holds the zoomed news image. Every touch feeds the tap gestures and the pinch; handleTouch then
 * scales the content by the pinch, from 1x up to 4x.
 */
public class ZoomLinearLayout extends LinearLayout {
	private GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;

	public ZoomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scale *= detector.getScaleFactor();
				return true;
			}
		});
	}

	public void setGestureListener(Context context, GestureDetector.SimpleOnGestureListener listener) {
		gestureDetector = new GestureDetector(context, listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Applies the pinch to the content, kept between 1x and 4x. */
	public void handleTouch(RootActivityImpl activity) {
		scale = Math.max(1f, Math.min(scale, 4f));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}
}
