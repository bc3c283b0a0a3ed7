/*
 * A list row with a title and a value text at its right end.
 */
package cells;

import android.content.Context;
import android.graphics.Color;

/** A row with a title and its value. */
public class TextValueCell extends TextCell {
	public TextValueCell(Context context) {
		super(context);
	}

	public void bind(String text, String val, boolean divider) {
		title.setText(text);
		value.setText(val);
		showDivider(divider);
	}

	/**
	 * Color.parseColor throws on a color string it doesn't recognise.
	 */
	public void setTextColor(String color) {
		title.setTextColor(Color.parseColor(color));
	}
}
