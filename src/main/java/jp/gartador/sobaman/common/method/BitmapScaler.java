package jp.gartador.sobaman.common.method;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class BitmapScaler {

	/**
	 * Copies the asset dir/name into the app's files folder once, where the app ships one.
	 */
	public static void prepareFile(Context context, String dir, String name) throws IOException {
		File out = new File(new File(context.getFilesDir(), dir), name);
		String[] shipped = context.getAssets().list(dir);
		if (out.exists() || shipped == null || !Arrays.asList(shipped).contains(name)) {
			return;
		}
		out.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(dir + "/" + name); OutputStream os = new FileOutputStream(out)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				os.write(buffer, 0, n);
			}
		}
	}

	/**
	 * Reads the text with the pattern; null when it doesn't match.
	 */
	public static Date parseDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.JAPAN).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The bitmap scaled to width x height pixels.
	 */
	public static Bitmap resize(Bitmap bitmap, float width, float height) {
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
	}

	/**
	 * The file path of a picked image: the path of a file: URI, else the media store's data
	 * column for the content URI; null when there is none.
	 */
	public static String getPathFromUri(Context context, Uri uri, ContentResolver resolver) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		}
		return null;
	}

	/**
	 * Shows a message with one button that closes it.
	 */
	public static void showMessageDialog(Activity activity, String title, String message, String button) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	// ---- SNS share (SnsLoginFragment) ----

	public static Bitmap scale(Bitmap bitmap, float width, float height) {
		return resize(bitmap, width, height);
	}
}
