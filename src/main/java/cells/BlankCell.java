/*
 * A bare view with no content of its own, for an empty row.
 */
package cells;

import android.content.Context;
import android.view.View;

/** An empty row. */
public class BlankCell extends View {
	public BlankCell(Context context) {
		super(context);
	}
}
