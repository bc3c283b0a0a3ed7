/*
 * Sends link taps in a TextView to a listener instead of a browser. When a finger lifts, the touch
 * point becomes a character offset in the text's layout, and the first URLSpan at that offset goes
 * to the listener as a Uri, which ends the touch. Any other touch, or a lift with no link there,
 * falls through to LinkMovementMethod. getInstance lazily makes one shared instance, and that
 * instance holds the listener.
 */
package jp.gartador.sobaman.common.method;

import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** Link taps in a text go to the listener instead of a browser. */
public class LinkMovementHandler extends LinkMovementMethod {

	public interface LinkClickListener {
		void onUrlClicked(TextView view, Uri url);
	}

	private static LinkMovementHandler instance;
	private LinkClickListener listener;

	public static MovementMethod getInstance() {
		if (instance == null) {
			instance = new LinkMovementHandler();
		}
		return instance;
	}

	/**
	 * The listener is kept on the shared instance, so setting it replaces the one every text view
	 * using getInstance reports to.
	 */
	public void setLinkClickListener(LinkClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			// Padding is taken off and scroll added so the point is in layout coordinates: a touch
			// at x 50 with 10 px left padding and no scroll gives 40.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			// With no span at the offset, the default link handling runs below.
			if (links.length > 0) {
				listener.onUrlClicked(widget, Uri.parse(links[0].getURL()));
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
