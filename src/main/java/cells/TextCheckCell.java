package cells;

import android.content.Context;
import android.graphics.Color;

/** A row with a title and a check mark at its right end while it is checked. */
public class TextCheckCell extends TextCell {
	private boolean checked;

	public TextCheckCell(Context context) {
		super(context);
		value.setTextColor(Color.parseColor("#3070C0"));
	}

	public void bind(String text, boolean checked, boolean divider) {
		title.setText(text);
		setChecked(checked);
		showDivider(divider);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		value.setText(checked ? "✓" : "");
	}

	public void setDividerColor(String color) {
		divider.setBackgroundColor(Color.parseColor(color));
	}
}
