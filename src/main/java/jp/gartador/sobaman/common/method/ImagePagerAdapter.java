package jp.gartador.sobaman.common.method;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import image.ImageDownloader;

/**
 * Pages of images given by URL. Each page's image is read on a background thread when the page
 * is made, and shown when it arrives. In the DETAIL mode (news detail) the pages are the server's
 * images by file id instead, loaded through ImageDownloader (from the disk cache when there).
 */
public class ImagePagerAdapter extends PagerAdapter {
	public enum ViewMode {
		DETAIL
	}

	private Activity activity;
	private final List<String> imageUrls = new ArrayList<>();

	public ImagePagerAdapter(Activity activity) {
		this.activity = activity;
	}

	// ---- News detail (DETAIL mode: images by file id) ----

	private ViewMode mode;
	private final List<Integer> imageIds = new ArrayList<>();
	private final List<ImageView> imageViews = new ArrayList<>();
	private ImageDownloader loader;
	private boolean fullScreen;
	/** While set (the screen is stopped), arriving images are not shown. */
	public boolean stopped;

	public ImagePagerAdapter(Activity activity, ViewMode mode) {
		this(activity);
		this.mode = mode;
	}

	/** The number of pages to come; the pages are added by addImageId. */
	public void setImageCount(int count) {
		imageIds.clear();
		imageViews.clear();
	}

	public void addImageId(int id) {
		imageIds.add(id);
		ImageView view = new ImageView(activity);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageViews.add(view);
	}

	/** Loads each page's image ("id=<n>", kept under the key "<n>"). */
	public void loadImages() {
		loader = new ImageDownloader(activity);
		loader.useCache = true;
		loader.setListener(new ImageDownloader.BitmapLoadListener() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, String key) {
				if (stopped || bitmap == null) {
					return;
				}
				int index = imageIds.indexOf(Integer.valueOf(key));
				if (index >= 0) {
					imageViews.get(index).setImageBitmap(bitmap);
				}
			}
		});
		for (int id : imageIds) {
			loader.download(activity, "id=" + id, String.valueOf(id));
		}
	}

	public ImageView getImageView(int position) {
		return imageViews.get(position);
	}

	/** A new page shows: every page returns to its unzoomed size. */
	public void onPageChanged() {
		resetScale();
	}

	public void resetScale() {
		for (ImageView view : imageViews) {
			view.setScaleX(1f);
			view.setScaleY(1f);
		}
	}

	public void setFullScreenMode(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/** Full screen: the whole image fits the screen on a black ground. */
	public void enterFullScreen() {
		for (ImageView view : imageViews) {
			view.setBackgroundColor(android.graphics.Color.BLACK);
		}
	}

	public void exitFullScreen() {
		for (ImageView view : imageViews) {
			view.setBackground(null);
		}
	}

	/** Lets go of the shown images (the screen stops). */
	public void releaseImages() {
		for (ImageView view : imageViews) {
			view.setImageDrawable(null);
		}
	}

	public void addImageUrl(String url) {
		imageUrls.add(url);
	}

	@Override
	public int getCount() {
		return mode == ViewMode.DETAIL ? imageViews.size() : imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (mode == ViewMode.DETAIL) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}
		final ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView);
		final String url = imageUrls.get(position);
		new Thread(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(url).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			}
			final Bitmap image = bitmap;
			Activity owner = activity;
			if (owner != null) {
				owner.runOnUiThread(() -> imageView.setImageBitmap(image));
			}
		}).start();
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ImageView imageView = (ImageView) object;
		if (mode == ViewMode.DETAIL) {
			container.removeView(imageView);
			return;
		}
		imageView.setImageDrawable(null);
		container.removeView(imageView);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void release() {
		imageUrls.clear();
		activity = null;
	}
}
