package cells;

import android.content.Context;

/** A row with a title and an arrow that leads on. */
public class TextArrowCell extends TextCell {
	public TextArrowCell(Context context) {
		super(context);
		value.setText("＞");
	}

	public void bind(String text, boolean divider) {
		title.setText(text);
		showDivider(divider);
	}
}
