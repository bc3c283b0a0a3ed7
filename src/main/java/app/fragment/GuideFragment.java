/*
 * Shows a seven-page image guide in a ViewPager, with a page indicator and a skip button that
 * turns into a start button on the last page. onCreateView only inflates the layout and starts a
 * thread. run waits half a second and then, on the main thread, loadGuideImages builds the
 * navigation bar, loads the skip and start bitmaps, measures the first guide image and calls the
 * pager, indicator, skip button and listener setup in that order. The pager listener and
 * onPageControlSelected keep the indicator, the current page and the button image in step, while
 * the image folders and colours depend on the activity flags hasPendingA, isMobileOverride and
 * hasMaintenance.
 */
package app.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.drawer.GuideCallbacks;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import java.io.File;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.common.method.GuidePagerAdapter;
import jp.gartador.sobaman.common.method.PageControl2;
import jp.gartador.sobaman.fragment.NavigationFragment;

public class GuideFragment extends AbstractCommonFragment implements
        PageControl2.PageControlGuidListener, Runnable, GuideCallbacks.GuideListener {

    /**
     * Set in onCreate and set again in setupGuidePager.
     */
    RootActivityImpl activity;
    Resources resources;
    DisplayMetrics displayMetrics;
    RelativeLayout rootView;

    /**
     * Number of indicator dots; it matches the seven image paths that each branch of
     * setupGuidePager adds and the last index 6 checked by the pager listener.
     */
    private int pageCount = 7;
    private PageControl2 pageControl;
    /**
     * Scaled height of the first guide image, set in loadGuideImages before the indicator and the
     * skip button use it as the base of their top margins.
     */
    private int topOffset = 0;
    private GuidePagerAdapter guidePagerAdapter;
    private ImageView skipButton;
    private ViewPager viewPager = null;
    /**
     * Attached in setupGuidePager; its idle branch uses skipButton and pageControl, which
     * loadGuideImages creates right after the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // the last page shows the start button instead of the skip button
                if (viewPager.getCurrentItem() == 6) {
                    skipButton.setImageBitmap(startBitmap);
                } else {
                    skipButton.setImageBitmap(skipBitmap);
                }
                // Sets the indicator from the zero-based pager index once scrolling settles, in
                // addition to onPageSelected.
                pageControl.setSelectedControl(viewPager.getCurrentItem());
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Guarded because the listener is attached before setupPageIndicator creates
            // pageControl.
            if (pageControl != null) {
                pageControl.setSelectedControl(viewPager.getCurrentItem());
            }
        }
    };
    /**
     * Places the skip image centred at the top of the guide frame, 61 scaled units below the first
     * guide image; with topOffset 600, zoom 1.0 and scale rate 1.5 the margin is (int)(600 + 91.5)
     * = 691. It needs skipBitmap and topOffset already set, and must run before setSkipListener,
     * which reads skipButton.
     */
    private void addSkipButton() {
        float scaleRate = activity.getZoomLevel() * activity.getScaleRate();

        ScrollView objScrollView = rootView.findViewById(R.id.scrollView1);
        FrameLayout objFrameLayout = objScrollView.findViewById(R.id.guide_frame);
        skipButton = new ImageView(getActivity());
        skipButton.setImageBitmap(skipBitmap);
        FrameLayout.LayoutParams layoutSkipButton = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutSkipButton.gravity = Gravity.CENTER | Gravity.TOP;
        layoutSkipButton.topMargin = (int) (topOffset + scaleRate * 61.0f);
        skipButton.setLayoutParams(layoutSkipButton);
        objFrameLayout.addView(skipButton);
    }
    /**
     * Sizes the pager, attaches the page listener and fills the adapter with seven image paths
     * under the common URL. The folder is chosen by the activity flags, and hasPendingA or
     * isMobileOverride take priority over hasMaintenance. When none of the three is set, no paths
     * are added and the adapter starts empty, which onResume later checks for.
     */
    private void setupGuidePager() {
        activity = (RootActivityImpl) getActivity();
        resources = getActivity().getResources();

        ScrollView objScrollView = rootView.findViewById(R.id.scrollView1);
        FrameLayout objFrameLayout = objScrollView.findViewById(R.id.guide_frame);
        viewPager = objFrameLayout.findViewById(R.id.viewPager);
        // Width comes from activity.getTouchScaleX() and height from activity.getScreenDensity(),
        // each truncated to int.
        FrameLayout.LayoutParams layoutViewPager = new FrameLayout.LayoutParams((int) activity.getTouchScaleX(),
                (int) activity.getScreenDensity());
        viewPager.setLayoutParams(layoutViewPager);

        viewPager.addOnPageChangeListener(pageChangeListener);
        guidePagerAdapter = new GuidePagerAdapter(getActivity().getSupportFragmentManager());
        // The adapter is given the pager's view id before it gets any pages.
        guidePagerAdapter.setPagerId(viewPager.getId());
        if (activity.hasPendingA || activity.isMobileOverride) {

            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_1.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_2.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_3.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_4.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_5.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_6.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_7.png");

        } else if (activity.hasMaintenance) {
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_1.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_2.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_3.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_4.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_5.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_6.png");
            guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_7.png");
        }
        viewPager.setAdapter(guidePagerAdapter);
    }

    /**
     * Builds one dot per page and places the indicator 20 scaled units below the first guide
     * image, so with topOffset 600, zoom 1.0 and scale rate 1.5 the top margin is 630. The
     * fragment registers itself so that dot taps reach onPageControlSelected.
     */
    private void setupPageIndicator() {

        float scaleRate = activity.getZoomLevel() * activity.getScaleRate();

        ScrollView objScrollView = rootView.findViewById(R.id.scrollView1);
        FrameLayout objFrameLayout = objScrollView.findViewById(R.id.guide_frame);

        pageControl = new PageControl2(getActivity());
        pageControl.setOnPageControlGuidListener(this);

        // isMobileOverride decides the colours before hasPendingA is checked, and hasPendingA
        // changes only the selected colour.
        if (activity.isMobileOverride) {
            pageControl.setPageControlSelectedColor(Color.rgb(237, 2, 2));
            pageControl.setPageControlColor(Color.rgb(192, 192, 192));
        } else {
            if (activity.hasPendingA) {
                pageControl.setPageControlSelectedColor(Color.rgb(255, 102, 102));
            } else {
                pageControl.setPageControlSelectedColor(Color.rgb(242, 31, 2));
            }
            pageControl.setPageControlColor(Color.rgb(204, 204, 204));
        }
        for (int i = 0; i < pageCount; i++) {
            pageControl.addControl(10, 5);
        }
        FrameLayout.LayoutParams layoutPageControl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutPageControl.gravity = Gravity.CENTER | Gravity.TOP;
        layoutPageControl.topMargin = (int) (topOffset + scaleRate * 20.0f);
        pageControl.setLayoutParams(layoutPageControl);
        objFrameLayout.addView(pageControl);
    }

    /**
     * Both are loaded and scaled in loadGuideImages, and swapped into skipButton as the last page
     * is reached or left.
     */
    Bitmap startBitmap;
    Bitmap skipBitmap;
    TextView titleText;

    /**
     * Runs on the main thread from run. It sets the bar background and title and loads the two
     * button bitmaps. Then, inside the try, it measures the first guide image to get topOffset
     * before the four setup calls that depend on it.
     */
    private void loadGuideImages() {
        FrameLayout objFrameLayout = rootView.findViewById(R.id.navi);
        ScrollView objScrollView = rootView.findViewById(R.id.scrollView1);
        FrameLayout objFrameLayoutGuide = objScrollView.findViewById(R.id.guide_frame);
        File navBgFile = new File(AppPreferences.getInstance(activity.
                getApplicationContext()).getUrlCommonCommon() + "omiseapp/nav_bar_bg.png");
        if (activity.hasMaintenance) {
            navBgFile = new File(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommonCommon() + "ofurosearch/nav_bar_bg.png");
        }
        Bitmap bitmap = AssetBitmapLoader.loadBitmap(navBgFile.getAbsolutePath());
        // Same scale-rate rule as the button images below, applied through scaleBitmap.
        Bitmap scaleBitmap = scaleBitmap(bitmap);
        Drawable backgroundDrawable = new BitmapDrawable(getResources(), scaleBitmap);
        objFrameLayout.setBackground(backgroundDrawable);

        titleText = new TextView(getActivity());
        titleText.setText("アプリの使い方");
        // Title size is the scale rate times 12, truncated, so a rate of 1.5 gives 18.
        titleText.setTextSize((int) (activity.getScaleRate() * 12.0f));
        titleText.setBackgroundColor(Color.rgb(255, 255, 255));
        titleText.setTextColor(Color.rgb(34, 34, 34));
        FrameLayout.LayoutParams layoutNaviTitle = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutNaviTitle.gravity = Gravity.CENTER;
        titleText.setLayoutParams(layoutNaviTitle);
        objFrameLayout.addView(titleText);
        // Button images come from the common URL, and hasMaintenance switches both of them to the
        // other folder together.
        File skipFile = new File(AppPreferences.getInstance(activity.
                getApplicationContext()).getUrlCommon() + "omiseapp/appguide_btn_skip.png");
        File startFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "omiseapp/appguide_btn_start.png");
        if (activity.hasMaintenance) {
            skipFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_btn_skip.png");
            startFile = new File(AppPreferences.getInstance(activity.getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_btn_start.png");
        }
        skipBitmap = AssetBitmapLoader.loadBitmap(skipFile.getAbsolutePath());
        // At a rate of exactly 1.0 the loaded bitmap is used unscaled.
        if (activity.getScaleRate() != 1.0f) {
            skipBitmap = BitmapScaler.resize(skipBitmap,
                    skipBitmap.getWidth() * activity.getScaleRate(),
                    skipBitmap.getHeight() * activity.getScaleRate());
        }
        startBitmap = AssetBitmapLoader.loadBitmap(startFile.getAbsolutePath());
        if (activity.getScaleRate() != 1.0f) {
            startBitmap = BitmapScaler.resize(startBitmap,
                    startBitmap.getWidth() * activity.getScaleRate(),
                    startBitmap.getHeight() * activity.getScaleRate());
        }

        // Any exception here, such as a failed load of the first guide image, is caught and the
        // guide is closed as with the skip button, since the four setup calls below may not all
        // have run.
        try {
            // Only the first image is loaded here, and only its scaled height is kept; its folder
            // depends on hasMaintenance alone, unlike the path list in setupGuidePager.
            File rootGuideImageFile = new File(AppPreferences.getInstance(activity.
                    getApplicationContext()).getUrlCommon() + "omiseapp/appguide_1.png");
            if (activity.hasMaintenance) {
                rootGuideImageFile = new File(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_1.png");
            }
            Bitmap guideImage = AssetBitmapLoader.loadBitmap(rootGuideImageFile.getAbsolutePath());
            if (activity.getScaleRate() != 1.0f) {
                guideImage = BitmapScaler.resize(guideImage,
                        guideImage.getWidth() * activity.getScaleRate(),
                        guideImage.getHeight() * activity.getScaleRate());
            }
            topOffset = guideImage.getHeight();

            // setSkipListener needs the skipButton created by addSkipButton, and both the
            // indicator and the skip button read the topOffset set just above.
            setupGuidePager();
            setupPageIndicator();
            addSkipButton();
            setSkipListener();

        } catch (Exception ex) {
            ex.printStackTrace();
            sendFragmentAction(fragmentName, "page_back", null);
        }
    }

    /**
     * Returns the bitmap resized by the activity's scale rate, or the same bitmap at exactly 1.0;
     * for example, 640×88 at 1.5 becomes 960×132.
     */
    private Bitmap scaleBitmap(Bitmap bitmap1x) {
        float scaleRate = activity.getScaleRate();
        if (scaleRate != 1.0f) {
            return BitmapScaler.resize(bitmap1x,
                    bitmap1x.getWidth() * scaleRate,
                    bitmap1x.getHeight() * scaleRate);
        }

        return bitmap1x;
    }
    /**
     * A tap closes the guide through the same page_back action used on failure, whether the button
     * shows the skip or the start image.
     */
    private void setSkipListener() {
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFragmentAction(fragmentName, "page_back", null);
            }
        });
    }

    @Override
    public void onPageControlSelected(int position) {
        viewPager.setCurrentItem(position - 1);
        if (skipButton != null && activity.guideButtonEnabled == true) {
            if (position == 7) {
                skipButton.setImageBitmap(startBitmap);
            } else {
                skipButton.setImageBitmap(skipBitmap);
            }
        }
    }

    @Override
    public void onRestoreGuide(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentName = "OmiseSearchGuideFragment";
        activity = (RootActivityImpl) getActivity();
        displayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is made.
        if (container == null) {
            return null;
        }
        // A view can have only one parent, so the kept view is detached from its old one before it
        // is returned for reuse.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        // With no kept view, the view is built here, also on a restore.
        rootView = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_omise_search_guide, null);
        rootView.setBackgroundColor(Color.WHITE);
        // The build is deferred to this fragment's run on a new thread so the view is returned at
        // once; the thread only waits and posts back to the main thread.
        new Thread(this).start();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clearing rootView makes a pending post from run skip the build.
        if (rootView != null) {
            rootView = null;
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            // Resets the activity's pending flag and retry count each time the guide resumes.
            activity.clearPendingFlag();
            activity.callRetryCount = 0;
            NavigationFragment navigation = activity.navigationFragment;
            if (navigation != null) {
                // Button types 3 and 5 are set for this page, and when hasMaintenance is set the
                // right button type becomes 12 instead of 5.
                navigation.setLeftButtonType(3);
                navigation.setLeftSubButtonType(3);
                navigation.setRightButtonType(5);
                if (activity.hasMaintenance) {
                    navigation.setRightButtonType(12);
                }
                navigation.setRightSubButtonType(5);
            }

            {
                // An open detail fragment is hidden while the guide is shown.
                if (activity.detailFragment != null) {
                    activity.setFragmentVisible(false);
                }
            }
        }
        // Refills the pager when its adapter exists but holds no pages, as when setupGuidePager
        // added none because no flag was set. The pages are reset first, the folder follows the
        // same flag priority as setupGuidePager, and notifyDataSetChanged makes the pager see the
        // new count.
        if (guidePagerAdapter != null && guidePagerAdapter.getCount() == 0) {
            guidePagerAdapter.resetPages(viewPager);
            if (activity.hasPendingA || activity.isMobileOverride) {
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_1.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_2.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_3.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_4.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_5.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_6.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "omiseapp/appguide_7.png");

            } else if (activity.hasMaintenance) {
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_1.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_2.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_3.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_4.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_5.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_6.png");
                guidePagerAdapter.addImagePath(AppPreferences.getInstance(activity.
                        getApplicationContext()).getUrlCommon() + "ofurosearch/appguide_7.png");
            }
            guidePagerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void run() {
        try {
            Thread.sleep(500);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // rootView is null when onDestroy ran during the wait, so the build is
                    // skipped.
                    if (rootView != null) {
                        loadGuideImages();
                    }
                    // The loading dialog is hidden after the build even when loadGuideImages
                    // caught an exception, or when the guide was left before the build.
                    activity.showLoadingDialog(false);
                }
            });

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
