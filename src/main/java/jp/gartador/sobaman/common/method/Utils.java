package jp.gartador.sobaman.common.method;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.DisplayUtil;

/** The news detail's names for the shared bitmap and display helpers. */
public class Utils {

	public static Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {
		return BitmapScaler.resize(bitmap, width, height);
	}

	public static int dpToPx(Context context, int dp) {
		return DisplayUtil.INSTANCE.dpToPx(context, dp);
	}
}
