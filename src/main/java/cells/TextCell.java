/*
 * Builds a list row in code: a horizontal line holding a title and a right-end text, over a
 * divider; the subclasses in this package fill in the texts and toggle the divider through these
 * fields and showDivider.
 */
package cells;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: a title, a text at the right end and a divider line below; the cells of the lists
 * fill them in.
 */
class TextCell extends LinearLayout {
	final TextView title;
	final TextView value;
	final View divider;

	TextCell(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		title = new TextView(context);
		title.setTextColor(Color.parseColor("#333333"));
		// Zero width with weight 1 lets the title take whatever width the value text leaves, which
		// pushes the value to the right end.
		row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		value = new TextView(context);
		row.addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// A height of 1 here is one pixel, not one dp.
		addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	void showDivider(boolean show) {
		// INVISIBLE keeps the divider's pixel of height, so rows are the same height with or
		// without it.
		divider.setVisibility(show ? VISIBLE : INVISIBLE);
	}
}
