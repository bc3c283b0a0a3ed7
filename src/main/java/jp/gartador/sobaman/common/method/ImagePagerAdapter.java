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

/**
 * Pages of images given by URL. Each page's image is read on a background thread when the page
 * is made, and shown when it arrives.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Activity activity;
	private final List<String> imageUrls = new ArrayList<>();

	public ImagePagerAdapter(Activity activity) {
		this.activity = activity;
	}

	public void addImageUrl(String url) {
		imageUrls.add(url);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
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
