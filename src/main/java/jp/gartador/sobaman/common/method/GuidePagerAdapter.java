package jp.gartador.sobaman.common.method;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AssetBitmapLoader;

/**
 * The guide's pages: one page per image path, the image across the page's width.
 */
public class GuidePagerAdapter extends FragmentStatePagerAdapter {

	private final List<String> imagePaths = new ArrayList<>();
	/** View id of the pager the pages are shown in. */
	private int pagerId;

	public GuidePagerAdapter(FragmentManager fm) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	public void setPagerId(int pagerId) {
		this.pagerId = pagerId;
	}

	public void addImagePath(String path) {
		imagePaths.add(path);
	}

	/** Drops the pages, back to the first; add the paths again, then notifyDataSetChanged. */
	public void resetPages(ViewPager pager) {
		// The pager moves only while it still has pages, so it goes back before they are dropped.
		if (pager != null && pager.getId() == pagerId) {
			pager.setCurrentItem(0, false);
		}
		imagePaths.clear();
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Fragment getItem(int position) {
		PageFragment page = new PageFragment();
		Bundle args = new Bundle();
		args.putString("path", imagePaths.get(position));
		page.setArguments(args);
		return page;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** One guide page: its image at the top, scaled to the page's width. */
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = new ImageView(requireContext());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_START);
			image.setImageBitmap(AssetBitmapLoader.loadBitmap(requireArguments().getString("path")));
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return image;
		}
	}
}
