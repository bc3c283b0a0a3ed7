package jp.gartador.sobaman.common.method;

import android.content.Context;

/** The page indicator under the names the guide and the news detail use for it. */
public class PageControl2 extends PageControl {

	public interface PageControlGuidListener extends OnPageControlListener {
	}

	public PageControl2(Context context) {
		super(context);
	}

	public void setOnPageControlGuidListener(PageControlGuidListener listener) {
		setOnPageControlListener(listener);
	}
}
