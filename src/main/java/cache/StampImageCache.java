package cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Downloaded stamp images by stamp type key ("beacon.<n>", "StampPlus", "qr,<id>"), kept while the
 * app runs.
 */
public class StampImageCache {

    private static final HashMap<String, Bitmap> images = new HashMap<>();

    public static synchronized Bitmap get(Context context, String key) {
        return images.get(key);
    }

    public static synchronized void put(Context context, String key, Bitmap bitmap) {
        images.put(key, bitmap);
    }
}
