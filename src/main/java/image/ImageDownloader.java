package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.image.DiskCacheUtil;
import app.model.AppConfig;

/**
 * Loads the server's images by file id. The query ("id=<n>") is posted to AppConfig's image
 * request, the answer is kept in the cache folder under its key (read back by DiskCacheUtil), and
 * the listener gets the bitmap with its key on the main thread. A failed download hands on a null
 * bitmap; an answer of 503 (service unavailable) hands on the key "maintenance".
 */
public class ImageDownloader {

    /** The screens implement one of these names; each leads to the next. */
    public interface BitmapLoadListener {
        default void onBitmapLoaded(Bitmap bitmap, String key) {
            onImageLoaded(bitmap, key);
        }

        default void onImageLoaded(Bitmap bitmap, String key) {
            onStampReceived(bitmap, key);
        }

        default void onStampReceived(Bitmap bitmap, String key) {
        }
    }

    private static final String TAG = "ImageDownloader";

    /** When set, an image already in the cache folder is handed on without a download. */
    public boolean useCache = false;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile BitmapLoadListener listener;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(BitmapLoadListener listener) {
        this.listener = listener;
    }

    public void load(Context ctx, String query, String key, Object activity) {
        download(ctx, query, key);
    }

    public void loadImage(Context ctx, String query, String key) {
        download(ctx, query, key);
    }

    public void download(Context ctx, final String query, final String key) {
        if (useCache) {
            Bitmap cached = DiskCacheUtil.INSTANCE.loadBitmap(context, key);
            if (cached != null) {
                deliver(cached, key);
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(query, key);
            }
        }).start();
    }

    private void fetch(String query, String key) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppConfig.getInstance().getImageRequest()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
                deliver(null, "maintenance");
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] data = bytes.toByteArray();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                FileOutputStream file = new FileOutputStream(new File(context.getCacheDir(), key));
                file.write(data);
                file.close();
            }
            deliver(bitmap, key);
        } catch (Exception e) {
            Log.w(TAG, "image " + query + " not loaded", e);
            deliver(null, key);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final Bitmap bitmap, final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BitmapLoadListener target = listener;
                if (target != null) {
                    target.onBitmapLoaded(bitmap, key);
                }
            }
        });
    }

    /** Stops handing on results; downloads still running are dropped. */
    public void cancel() {
        listener = null;
    }

    public void release() {
        cancel();
    }
}
