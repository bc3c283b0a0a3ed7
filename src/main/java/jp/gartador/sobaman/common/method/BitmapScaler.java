package jp.gartador.sobaman.common.method;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;

import app.drawer.MenuSpinner;
import jp.gartador.sobaman.omiseapp.OmiseAppApplication;

import app.model.AppInfo;
import app.model.AppSettings;
import jp.gartador.sobaman.RootActivityImpl;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

	// ---- Shop list, shop editing, map search and car maintenance ----

	public static Bitmap resizeBitmap(Bitmap bitmap, float width, float height) {
		return resize(bitmap, width, height);
	}

	// ---- In-app browser and code scanners ----

	public static Bitmap scale(Bitmap bitmap, float width, float height) {
		return resize(bitmap, width, height);
	}

	public static Bitmap img_resize(Bitmap bitmap, double width, double height) {
		return resize(bitmap, (float) width, (float) height);
	}

	public static void showAlert(Activity activity, String title, String message, String button) {
		showMessageDialog(activity, title, message, button);
	}

	/** The base URL and the path joined by one "/". */
	public static String joinUrl(String base, String path) {
		return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
	}

	/** Whether the URL starts with the prefix (an empty prefix matches nothing). */
	public static boolean matchesPrefix(String url, String prefix) {
		return prefix != null && !prefix.isEmpty() && url != null && url.startsWith(prefix);
	}

	/** Whether the URL is a page under one of the three session prefixes of the app's settings. */
	public static boolean isSessionUrl(String url) {
		AppSettings settings = RootActivityImpl.appSettings;
		return matchesPrefix(url, settings.getSessionPrefix()) || matchesPrefix(url, settings.getSessionSuffix())
				|| matchesPrefix(url, settings.getSessionQuery());
	}

	/**
	 * The URL with the member number (seven digits) as "members", the parameter the web screen
	 * gives pages under the session prefixes, unless the URL has it already.
	 */
	public static String rewriteUrl(RootActivityImpl activity, String url) {
		if (url.contains("?members=") || url.contains("&members=")) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "members="
				+ String.format(Locale.JAPAN, "%07d", RootActivityImpl.memberInfo.getMemberNumber());
	}

	/**
	 * The id of a scanned QR stamp code: the text is the QR code id of one of the app's QR stamps
	 * (AppInfo.getQrStampList); "-1" when it is none of them.
	 */
	public static String lookupStampId(Context context, String text) {
		for (AppInfo.StampEntry entry : RootActivityImpl.appInfo.getQrStampList()) {
			if (String.valueOf(entry.getQrCodeId()).equals(text == null ? null : text.trim())) {
				return text.trim();
			}
		}
		return "-1";
	}

	// ---- News screens ----
	/** Shows at most the number of lines of the text, ending the last one with the ellipsis. */
	public static void limitLines(android.widget.TextView view, int lines, android.text.TextUtils.TruncateAt where) {
		view.setMaxLines(lines);
		view.setEllipsize(where);
	}

	// ---- Stamp card (StampFragment) ----

	public static Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
		return resize(bitmap, (float) width, (float) height);
	}

	/** A MenuSpinner offering the items. */
	public static MenuSpinner createMenuSpinner(Activity activity, ArrayList<String> items) {
		MenuSpinner spinner = new MenuSpinner(activity);
		spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items));
		return spinner;
	}

	/** The app's version name. */
	public static String getVersionText() {
		return util.AppInfo.INSTANCE.versionName(OmiseAppApplication.Companion.getInstance());
	}

	// ---- User account screens ----

	public static void showAlertDialog(Activity activity, String title, String message, String button) {
		showMessageDialog(activity, title, message, button);
	}

	/** Whether the app may read the device's position. */
	public static boolean hasLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}
}
