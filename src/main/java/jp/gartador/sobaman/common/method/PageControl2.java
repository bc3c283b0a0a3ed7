package jp.gartador.sobaman.common.method;

import android.content.Context;

/** The page indicator under the names the guide and the news detail use for it. */
public class PageControl2 extends PageControl {

	/** A dot's page (from 1); the guide takes it as onPageControlSelected, the news detail as goToPage. */
	public interface PageControlGuidListener extends OnPageControlListener {
		@Override
		default void onPageControlSelected(int id) {
			goToPage(id);
		}

		default void goToPage(int page) {
		}
	}

	public PageControl2(Context context) {
		super(context);
	}

	public void setOnPageControlGuidListener(PageControlGuidListener listener) {
		setOnPageControlListener(listener);
	}
}
