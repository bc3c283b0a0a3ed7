/*
 * Loads a bitmap for a file path. It tries the file first. If the file is missing or cannot be
 * decoded, it tries a bundled asset under images/apps/<density folder>/, and then a placeholder
 * asset. The asset path is whatever follows "files" and two separators in the file path. init2
 * must run first, because it sets the static density folder and AssetManager that every fallback
 * needs.
 */
package app.prefs;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class AssetBitmapLoader {

    /**
     * Holds one of hdpi, xhdpi, xxhdpi or xxxhdpi once init2 has run; null before that.
     */
    private static String densityFolder;

    private static AssetManager assets;

    /**
     * Example: on an xhdpi screen, /data/x/files/store1/menu/a.png is not on disk. The scan starts
     * at "files" and counts the separator after it and the one after store1, so the asset
     * images/apps/xhdpi/menu/a.png is loaded.
     */
    public static Bitmap loadBitmap(String path) {
        File imgFile = new File(path);
        if(imgFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for a file it cannot decode, which falls through to the
            // asset lookup.
            if (bitmap != null) return bitmap;
        }

        // contains matches "files" anywhere, even inside a directory or file name.
        if (!path.contains("files"))
            return loadPlaceholder();

        // skip past the second separator after "files" to get the asset-relative path
        int separatorCount = 0;
        int index = path.indexOf("files");
        while (separatorCount < 2 && index < path.length()) {
            String c = String.valueOf(path.charAt(index));
            if (c.equals(File.separator)) {
                separatorCount++;
            }
            index++;
        }
        // Fewer than two separators after "files", or nothing after the second one, gives the
        // placeholder.
        if (index >= path.length())return loadPlaceholder();
        return loadFromAssets(path.substring(index));
    }

    public static Bitmap load(String path) {
        return loadBitmap(path);
    }

    /**
     * Same lookup as loadBitmap, passing options to both the file decode and the asset decode; the
     * placeholder ignores them.
     */
    public static Bitmap loadBitmapWithOptions(String path, BitmapFactory.Options options) {
        File imgFile = new File(path);
        if(imgFile.exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) return bitmap;
        }

        if (!path.contains("files")) return loadPlaceholder();
        int separatorCount = 0;
        int index = path.indexOf("files");
        while (separatorCount < 2 && index < path.length()) {
            String c = String.valueOf(path.charAt(index));
            if (c.equals(File.separator)) {
                separatorCount++;
            }
            index++;
        }
        if (index >= path.length()) return loadPlaceholder();
        return loadFromAssets(path.substring(index), options);
    }

    /**
     * Only a BitmapFactory.Options passed as the first extra argument is used. If the asset opens
     * but decodeStream fails, null is returned rather than the placeholder.
     */
    private static Bitmap loadFromAssets(String reference, Object... params) {
        // Throws NullPointerException if init2 has not been called.
        Objects.requireNonNull(assets, "The asset manager was null, please call method init() to initialize it.");
        String path = "images/apps" + File.separator + densityFolder + File.separator + reference;

        InputStream is;
        try {
            is = assets.open(path);
        } catch (IOException e) {
            return loadPlaceholder();
        }
        try {
            if (params.length > 0 && (params[0] instanceof BitmapFactory.Options)) {
                BitmapFactory.Options options = (BitmapFactory.Options) params[0];
                return BitmapFactory.decodeStream(is, null, options);
            } else {
                return BitmapFactory.decodeStream(is);
            }
        } finally {
            closeQuietly(is);
        }
    }

    private static void closeQuietly(InputStream is) {
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Example: density 2.0 gives xhdpi, 1.5 gives hdpi because that bound is strict, and 3.0 gives
     * xxhdpi.
     */
    private static String densityFolderFor(float density) {
        if (density >= 3.5F) {
            return "xxxhdpi";
        }
        if (density >= 2.5F) {
            return "xxhdpi";
        }
        if (density > 1.5F) {
            return "xhdpi";
        }
        return "hdpi";
    }

    /**
     * Sets both static fields; it must run before any load reaches an asset, and a later call
     * replaces them.
     */
    public static void init2(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        densityFolder = densityFolderFor(metrics.density);
        assets = context.getAssets();
    }

    /**
     * Falls back to a blank 1x1 ARGB_8888 bitmap when the placeholder asset cannot be opened.
     */
    private static Bitmap loadPlaceholder() {
        Objects.requireNonNull(assets, "The asset manager was null, please call method init() to initialize it.");
        InputStream is;
        try {
            is = assets.open("images/no-image.png");
        } catch (IOException e) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            closeQuietly(is);
        }
    }
}
