package jp.gartador.sobaman.fragment.ui.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A check box with a text beside it. The screen handles the taps and sets the state: a ticked box
 * is filled with the check colour and shows the mark in the mark colour.
 */
public class CheckBoxTextCell extends LinearLayout {
	private final TextView box;
	private final TextView text;
	private boolean checked;
	private int checkColor = Color.DKGRAY;
	private int markColor = Color.WHITE;

	public CheckBoxTextCell(Context context) {
		this(context, null);
	}

	public CheckBoxTextCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		box = new TextView(context);
		box.setGravity(Gravity.CENTER);
		addView(box, new LayoutParams(size, size));
		text = new TextView(context);
		text.setTextColor(Color.parseColor("#333333"));
		text.setSingleLine(true);
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.leftMargin = size / 2;
		addView(text, params);
		showState();
	}

	/** The check colour, the mark colour and the cell's background, each "#AARRGGBB". */
	public void setStyle(String checkColor, String markColor, String backColor) {
		this.checkColor = Color.parseColor(checkColor);
		this.markColor = Color.parseColor(markColor);
		setBackgroundColor(Color.parseColor(backColor));
		showState();
	}

	public void setText(String value) {
		text.setText(value);
	}

	public void setTextLineHeight(float height) {
		text.setLineHeight((int) height);
	}

	public void setMultiline(boolean multiline) {
		text.setSingleLine(!multiline);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked, boolean animated) {
		this.checked = checked;
		showState();
	}

	private void showState() {
		box.setBackgroundColor(checked ? checkColor : Color.parseColor("#DDDDDD"));
		box.setTextColor(markColor);
		box.setText(checked ? "✓" : "");
	}
}
