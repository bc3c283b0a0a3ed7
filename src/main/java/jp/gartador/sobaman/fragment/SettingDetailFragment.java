/*
 * Shows a help screen of guide images inside a scroll view on a fixed beige background, with the
 * image set chosen by the SETTING_ID argument. onCreate reads that id, onCreateView inflates the
 * layout once and fills it through addGuideImages, onResume resets the header buttons and asks the
 * activity to reload data, and onDestroy clears the layout so it can be rebuilt. Images are loaded
 * from files under the preferences' common URL and are scaled by the activity's touch scale
 * whenever it is not 1.
 */
package jp.gartador.sobaman.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.io.File;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

public class SettingDetailFragment extends AbstractCommonFragment {

    RelativeLayout rootLayout;
    RootActivityImpl activity;
    Resources resources;

    /**
     * 0 selects the reserve guide; any other value selects the timeline guide, and 1 also adds a
     * second timeline image.
     */
    int settingId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "SettingDetailFragment";
        // Arguments must be set; a missing key reads as 0 and shows the reserve guide.
        settingId = getArguments().getInt("SETTING_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Views are built on a fresh create, and also with saved state when this instance holds
        // no layout yet.
        if (savedInstanceState == null || rootLayout == null) {
            rootLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.fragment_setting_detail, null);

            rootLayout.setBackgroundColor(Color.parseColor("#f3f0ea"));

            activity = (RootActivityImpl) getActivity();
            activity.clearPendingFlag();
            resources = this.getActivity().getResources();

            // Runs after activity is assigned, because image loading needs its context and touch
            // scale.
            addGuideImages();
        }

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Clearing the reference makes the next onCreateView inflate and fill a new layout.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is only set in onCreateView, so nothing here runs before the view has been
        // built once.
        if (activity != null) {
            activity.clearPendingFlag();

            if (activity.headerFragment != null) {
                activity.headerFragment.setLeftButtonMode(1);
                activity.headerFragment.setLeftSubButtonMode(1);
                activity.headerFragment.setRightButtonMode(2);
                activity.headerFragment.setRightSubButtonMode(2);
            }

            if (activity != null && activity.headerFragment != null) {
                // The background load is started only when a header fragment exists.
                activity.loadDataInBackground(true);
            }

            // setFragmentVisible(false) is called only when the activity has a detail fragment.
            if (activity.detailFragment != null) {
                activity.setFragmentVisible(false);
            }
        }
    }

    private void addGuideImages() {
        FrameLayout frameLayout;
        ScrollView scrollView = rootLayout.findViewById(R.id.scrollView1);
        frameLayout = scrollView
                .findViewById(R.id.setting_detail_frame);
        File file = null;
        Bitmap bmp = null;
        // The timeline image is the default and is replaced only for settingId 0.
        file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "setting/howto_timeline.png");

        //Setting image
        if (settingId == 0) {
            file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "setting/howto_reserve.png");
        }

        bmp = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());

        // Width and height are multiplied by the same factor, e.g. 600×1000 at 1.5 becomes
        // 900×1500.
        if (activity.getTouchScaleZ() != 1.0f) {
            bmp = BitmapScaler.scale(bmp,
                    bmp.getWidth() * activity.getTouchScaleZ(),
                    bmp.getHeight() * activity.getTouchScaleZ());
        }

        ImageView imageView;
        imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bmp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams imageParams
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(imageParams);
        frameLayout.addView(imageView);
        // Read after scaling, so the second image's top margin matches the first image as it is
        // shown, stacking them with no gap or overlap.
        int bmpHeight = bmp.getHeight();
        //For setting ID 1, a second image is added below the first
        if (settingId == 1) {
            file = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "setting/howto_timeline2.png");
            bmp = AssetBitmapLoader.loadBitmap(file.getAbsolutePath());

            if (activity.getTouchScaleZ() != 1.0f) {
                bmp = BitmapScaler.scale(bmp,
                        bmp.getWidth() * activity.getTouchScaleZ(),
                        bmp.getHeight() * activity.getTouchScaleZ());
            }
            imageView = new ImageView(getActivity());
            imageView.setImageBitmap(bmp);
            imageParams
                    = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The frame layout stacks children at the top by default; this margin pushes the
            // second image below the first.
            imageParams.topMargin = bmpHeight;
            imageView.setLayoutParams(imageParams);
            frameLayout.addView(imageView);
        }
    }

}
