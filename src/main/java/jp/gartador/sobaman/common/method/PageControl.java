package jp.gartador.sobaman.common.method;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page indicator: one dot per page in a row, the selected page's dot in the selected colour. A tap
 * on a dot reports its page number, counted from 1.
 */
public class PageControl extends LinearLayout {

	public interface OnPageControlListener {
		void onPageControlSelected(int id);
	}

	private OnPageControlListener listener;
	private int color = Color.LTGRAY;
	private int selectedColor = Color.DKGRAY;
	private int selected = 0;

	public PageControl(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public void setOnPageControlListener(OnPageControlListener listener) {
		this.listener = listener;
	}

	/** Adds a page's dot of the default size (8dp, 4dp apart). */
	public void addPage() {
		addControl(8, 4);
	}

	/** Adds a page's dot: size and margin in dp. */
	public void addControl(int size, int margin) {
		float density = getResources().getDisplayMetrics().density;
		View dot = new View(getContext());
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.OVAL);
		dot.setBackground(shape);
		LayoutParams params = new LayoutParams((int) (size * density), (int) (size * density));
		params.leftMargin = params.rightMargin = (int) (margin * density);
		final int id = getChildCount() + 1;
		dot.setOnClickListener(v -> {
			if (listener != null) {
				listener.onPageControlSelected(id);
			}
		});
		addView(dot, params);
		paint();
	}

	/** Marks the page at the index (from 0) as the current one. */
	public void setSelectedControl(int index) {
		selected = index;
		paint();
	}

	public void setPageControlColor(int color) {
		this.color = color;
		paint();
	}

	public void setPageControlSelectedColor(int color) {
		selectedColor = color;
		paint();
	}

	private void paint() {
		for (int i = 0; i < getChildCount(); i++) {
			((GradientDrawable) getChildAt(i).getBackground()).setColor(i == selected ? selectedColor : color);
		}
	}

	public void release() {
		listener = null;
		removeAllViews();
	}
}
