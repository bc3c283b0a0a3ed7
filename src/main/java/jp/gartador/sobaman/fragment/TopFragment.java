package jp.gartador.sobaman.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import app.drawer.MenuEntry;
import app.model.AppInfo;
import app.model.DisplayStyleHelper;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.common.method.FixedSpeedScroller;
import jp.gartador.sobaman.common.method.ImagePagerAdapter;
import jp.gartador.sobaman.common.method.PageControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * トップ画面
 */
public class TopFragment extends AbstractCommonFragment implements PageControl.OnPageControlListener ,Runnable {

    //==============================================================
    // UIクラス その他
    //==============================================================

    RelativeLayout rootView;
    /**
     * Host activity cast once in onCreate and used by nearly every method and callback afterwards,
     * so nothing here works before onCreate has run.
     */
    RootActivityImpl activity;
    Resources resources;
    /**
     * Dot indicator for the image pager; only setupPageControl creates it, and only when
     * isRightNav is set, so the page-change listener checks it for null before use.
     */
    private PageControl pageControl;
    ImageView bannerView;
    Animation buttonAnimation;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Pager found inside the top_image frame by setupTopImage; it stays null when the top image
     * branch of setupTopLayout is skipped.
     */
    private ViewPager viewPager = null;
    /**
     * FixedSpeedScroller that setupTopImage places into the pager by reflection; the durations set
     * on it decide how long each page change animates, and it stays null if the reflection step
     * fails.
     */
    FixedSpeedScroller scroller;

    //==============================================================
    // メンバ変数
    //==============================================================

    boolean slideRunning = false;
    /**
     * Marks that a drag stopped the slideshow, so the next ACTION_UP restarts it and clears the
     * mark.
     */
    boolean userTouched = false;
    boolean resetSlide = false;
    /**
     * Handler bound to the thread that builds the fragment; in this class it carries only the
     * delayed slideshow ticks, which is why stopSlideshow can clear all of its messages at once.
     */
    final Handler handler = new Handler();
    final Handler uiHandler = new Handler();
    Runnable slideRunnable;
    /**
     * Index of the next page the slideshow will move to; set back to 0 at each wrap-around and
     * resynchronised after a manual swipe.
     */
    int cycleIndex;
    /**
     * Delay before the next slide tick: 550 ms when cycleIndex is 0, otherwise
     * activity.slideInterval.
     */
    int delayMillis;
    /**
     * imageCount + 1, recomputed on every tick; with more than two images the pager holds one
     * extra page, a copy of the first image, at index imageCount.
     */
    int cycleLimit;
    /**
     * Number of real slide items; it does not count the copy of the first image appended for
     * wrap-around.
     */
    int imageCount;
    int pageInterval;
    private boolean showActionBar = true;
    /**
     * Defaults for the three parts of the screen; onCreate overwrites them from menu state when
     * that is enabled, or clears the image and buttons when headerFooterStyle is set without menu
     * state.
     */
    private boolean showTopImage = true, showWebView = false, showButtons = true;

    private boolean showFooterMenu = true;

    /**
     * True when the web footer setting is on; it also forces showFooterMenu, and it shifts the web
     * view height, the lowest button's bottom margin and the footer bar position by the activity
     * footer height.
     */
    private boolean hasBottomBar = false;
    /**
     * True when the navigation footer setting is on; onResume then hides the activity footer, and
     * the lowest button gets a fixed 50dp bottom margin instead.
     */
    private boolean hasBottomBarAlt = false;

    // レイアウト変形調整
    private double imageWidthScale = 1.0, imageHeightScale = 1.0;
    /**
     * Image scale factors and margin fractions taken from menu state; the left ratio is multiplied
     * by screen width and the top ratio by the usable screen height.
     */
    private double imageLeftRatio = 0.0, imageTopRatio = 0.0;
    /**
     * isRightNav decides whether page dots are added; isLeftNav picks the extra height added under
     * the top image.
     */
    private boolean isLeftNav = true, isRightNav = true;

    //  Webフリーページ URL
    private String pageUrl;
    /**
     * URL chosen by createWebView before any member parameter is added; refreshWebPage restores it
     * so a reload starts from the plain URL.
     */
    private String defaultUrl = null;
    private boolean headerFooterStyle = false;

    private boolean needsMemberId = false;
    /**
     * Substrings read from app settings by appendMemberId; a page URL containing any of them gets
     * the member number parameter.
     */
    private String keywordA, keywordB, keywordC;
    /**
     * Set by appendMemberId once the page URL matches a keyword; from then on
     * shouldOverrideUrlLoading appends the member number to every http or https navigation that
     * lacks it.
     */
    private boolean needsMemberParam = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    // WebViewのレイアウト調整
    private double widthScale = 1.0, heightScale = 1.0;
    private double leftScale = 0.0, topScale = 0.0;

    /**
     * Copy of menuState.enabled; when true, addButtons returns early and createNavigationButtons
     * builds the buttons from the JSON settings instead.
     */
    private boolean isAppMenuEnabled = false;

    private float screenWidth = 0.0F;
    /**
     * Unit ratio times scale factor, the same product the other methods compute locally as dim;
     * every fixed layout offset such as 620 or 200 is multiplied by it to get pixels.
     */
    float unitSize;

    //==============================================================
    // メンバクラス
    //==============================================================

    /**
     * スクロール位置に応じて親へのタッチイベント横取りを制御するWebView
     */
    public class TouchWebView extends WebView {

        /**
         * Y positions of the last two ACTION_MOVE events, compared to tell the drag direction.
         */
        private float previousY, currentY;

        public TouchWebView(Context context) {
            super(context);
        }

        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY){
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            // After the page overscrolls, this asks the parents again not to intercept; the next
            // move event decides afresh whether they may.
            requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int act = ev.getAction();

            switch (act){
                case MotionEvent.ACTION_DOWN:
                    // The gesture is claimed at ACTION_DOWN so the ScrollView cannot take the
                    // first move before the edge test has run.
                    requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    previousY = currentY;
                    currentY = ev.getY();
                    boolean atEdge;

                    // Moving the finger up checks whether the page has reached its bottom edge,
                    // moving it down checks the top edge. There the parent may intercept, so the
                    // outer ScrollView scrolls instead.
                    if(currentY < previousY){
                        // bottom
                        atEdge = (webView.getScrollY() + getHeight() >= webView.computeVerticalScrollRange());
                    } else {
                        // top
                        atEdge = (0 >= webView.getScrollY());
                    }

                    // Example of the bottom test: scrollY 900 plus view height 600 against a
                    // content range of 1500 gives 1500 >= 1500, so an upward swipe releases the
                    // gesture and the outer ScrollView scrolls; at scrollY 800 the web view keeps
                    // it.
                    if(atEdge){
                        requestDisallowInterceptTouchEvent(false);
                    } else {
                        requestDisallowInterceptTouchEvent(true);
                    }

                    break;
            }


            // The event is still passed to WebView in every case, so the page scrolls itself
            // whenever the parent does not intercept.
            return super.onTouchEvent(ev);
        }


    }

    //==============================================================
    // 各種リスナ
    //==============================================================

    @Override
    public void onPageControlSelected(int id) {
        // Control ids are one-based and pager items zero-based, so id 3 selects pager item 2.
        viewPager.setCurrentItem(id - 1);
    }

    // WebView.
    private TouchWebView webView;
    /**
     * Tags ("button1", "button2", ...) of the configured buttons that createNavigationButtons
     * added to the frame; setButtonListeners looks each one up by tag to attach the click
     * listener.
     */
    private List<String> buttonTags;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load an http or https URL itself; every other
            // scheme is handed to the system below and true is returned.
            if(url.startsWith("http:")||url.startsWith("https:")) {
                // 会員番号付与が必要な場合は遷移先URLにも付与する
                if (needsMemberParam && !url.contains("?members") && !url.contains("&members")) {
                    // The member number is parsed as an int and zero-padded to seven digits, so
                    // "42" becomes "0000042"; Integer.valueOf needs a numeric string here.
                    String memberNo = String.format("%1$07d", Integer.valueOf(RootActivityImpl.memberInfo.getMemberNo()));
                    // Loads the URL again with the member parameter and returns true to drop the
                    // original navigation, e.g. "page?b=1" becomes "page?b=1&members=0000042"; on
                    // that second load the "&members" check makes the first branch pass, so the
                    // parameter is added only once.
                    view.loadUrl(url + (url.contains("?") ? "&" : "?") + "members=" + memberNo);
                    return true;
                }
                return false;

            }else{
                Intent intent = null;
                // intent: URLs are started as intents only when the fixed package is installed;
                // otherwise its store listing is opened, and the intent URL is never loaded in the
                // web view.
                if(url.startsWith("intent:")) {
                    // LINEのintentスキーム
                    String LINE_PKG_ID = "jp.naver.line.android";
                    boolean lineInstalled = isPackageInstalled(LINE_PKG_ID);
                    if (lineInstalled) {
                        try {
                            // parseUri with URI_INTENT_SCHEME turns the intent: URL into an
                            // Intent; clearing the component and selector and adding
                            // CATEGORY_BROWSABLE lets only activities that accept browsable
                            // intents resolve it.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // NEW_TASK plus SINGLE_TOP replaces any flags carried in the URL, and
                            // a missing handler or unparsable URL is swallowed, leaving the page
                            // as it was.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            try {
                                getActivity().startActivity(intent);
                            }catch (ActivityNotFoundException ex) { }
                        } catch (URISyntaxException e) {
                        }
                    }else{
                        // 未インストールの場合はストアを開く
                        try {
                            // The market: scheme needs a store app; if none handles it,
                            // ActivityNotFoundException falls through to the store web page.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINE_PKG_ID)));
                        } catch (ActivityNotFoundException e2) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + LINE_PKG_ID)));
                        }

                    }
                }else{
                    try {
                        // Other schemes (tel:, mailto: and similar) go out as a plain ACTION_VIEW;
                        // any failure, including no handling app, is swallowed.
                        Uri uri = Uri.parse(url);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                // Reached for every non-http(s) URL, whichever branch above ran, so the WebView
                // never tries to load these schemes itself.
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Back and forward footer buttons follow the WebView history after each load; the
            // StateListDrawables built in setupTopLayout then show the enabled or disabled image.
            if(view.canGoBack()) {
                ((ImageButton)rootView.findViewById(R.id.top_footer_Button1)).setEnabled(true);
            }else{
                ((ImageButton)rootView.findViewById(R.id.top_footer_Button1)).setEnabled(false);
            }
            if(view.canGoForward()) {
                ((ImageButton)rootView.findViewById(R.id.top_footer_Button2)).setEnabled(true);
            }else{
                ((ImageButton)rootView.findViewById(R.id.top_footer_Button2)).setEnabled(false);
            }

            // Only on API levels below KitKat is the web view raised above its siblings in the
            // frame after each load.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                view.bringToFront();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        // HTTPS通信時のSSL証明証に問題があった時の処理
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // ユーザーに警告ダイアログを表示させる
            AlertDialog.Builder builder = new AlertDialog.Builder(TopFragment.this.getActivity());
            // The SslErrorHandler waits on the user's choice: the positive button continues the
            // load, the negative one cancels it and also sends a "page_back" action to the
            // activity.
            builder.setTitle(R.string.ofuro_search_security_title);
            builder.setMessage(R.string.ofuro_search_security_warning);
            builder.setPositiveButton(R.string.ofuro_search_security_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //証明書のエラーを無視して接続を続行する
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.ofuro_search_security_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //証明書のエラーを無視せずに接続を中止する
                    handler.cancel();
                    // Sent after cancel so the activity can move away from the page that failed
                    // the certificate check.
                    activity.sendAction(fragmentTag,"page_back",null);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    //==============================================================
    // 内部クラス
    //==============================================================

    /**
     * メニューボタンが押下された時の処理
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every view this listener is attached to is a MenuEntry created in this class, so the
            // cast holds.
            final MenuEntry entry = (MenuEntry)view;

            // リンクなしの場合、なにもしない
            if(entry != null && entry.moveMode == MenuEntry.MoveMode.MOVE_NONE) {
                return;
            }

            // ボタン押下アニメーション再生
            buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // Hands the tapped entry to the fragment's action listener, which performs the
                    // entry's navigation.
                    actionListener.onMenuSelected(fragmentTag, entry);
                }
            });
            view.startAnimation(buttonAnimation);
        }
    };

    /**
     * ページ切り替え時の処理
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        /** ページ遷移状態変化 */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Dots are synced when scrolling settles, except in jobMenuMode.
            if(state == ViewPager.SCROLL_STATE_IDLE && !activity.jobMenuMode) {
                if(pageControl != null) {
                    pageControl.setSelectedControl(viewPager.getCurrentItem());
                }
            }
        }

        /** ページスクロール中	*/
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /** ページ遷移完了時	*/
        @Override
        public void onPageSelected(int position) {
            if(pageControl != null) {
                // Reads the pager's current item rather than the position argument, so both
                // callbacks report the same index.
                pageControl.setSelectedControl(viewPager.getCurrentItem());
            }
        }
    };

    //==============================================================
    // フラグメントライフサイクルイベント
    //==============================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tag passed as the sender in every actionListener and activity call from this fragment.
        fragmentTag = "TopFragment";
        activity = (RootActivityImpl)this.getActivity();
        resources = this.getActivity().getResources();

        //　レイアウト変更対応バージョン
        screenWidth  = activity.getScreenWidth();
        // Same product as dim in the other methods; it scales every fixed layout offset used in
        // this class.
        unitSize = activity.getUnitRatio()*activity.getScaleFactor();

        if(activity != null) {
            // Clearing these per-screen flags on the activity again here, and again in onResume,
            // keeps them right whichever path brought the fragment up.
            activity.firstLaunchPending = false;
            activity.updateTitle();

            Bundle getArgs = this.getArguments();
            // The top screen is the root of navigation, so the depth is reset to 0.
            activity.navigationDepth = 0;
            // Navigation states from the arguments are applied now and kept in
            // leftNavigation/rightNavigation, which onResume uses to restore the bar when
            // returning to this screen.
            if(getArgs != null && activity.navigationController !=null) {
                // 渡されたナビゲーション状態
                leftNavigation = getArgs.getInt("LEFT_NAVIGATION");
                activity.navigationController.setLeftState(leftNavigation);
                activity.navigationController.setLeftIcon(leftNavigation);
                rightNavigation = getArgs.getInt("RIGHT_NAVIGATION");
                activity.navigationController.setRightState(rightNavigation);
                activity.navigationController.setRightIcon(rightNavigation);
            }
            if (activity.footerController != null && !activity.isFinishing()) {
                activity.setFooterVisible(true);
            }

            // ACTION BAR表示フラグ
            showActionBar = activity.actionBarVisible;
            // ヘッダー・フッター（スタイル・アップロード画像表示）
            headerFooterStyle = activity.headerFooterStyle;
            // フッターのユーティリティーメニュー
            showFooterMenu = activity.footerMenuVisible;

            // The web footer setting overrides the activity's footer menu flag, because the web
            // bar is positioned relative to the footer.
            if (RootActivityImpl.appSettings.webFooterEnabled) {
                showFooterMenu = true;
                hasBottomBar = true;
            }

            if (RootActivityImpl.appSettings.navigationFooterEnabled) {
                hasBottomBarAlt = true;
            }

            // レイアウト変形処理
            isAppMenuEnabled = RootActivityImpl.menuState.enabled;
            // With menu state enabled every layout flag, scale and ratio comes from it; without it
            // only headerFooterStyle can change the defaults, turning off the image and the
            // buttons.
            if (isAppMenuEnabled) {
                // Layout Scheme
                showTopImage = RootActivityImpl.menuState.topImageVisible;
                showWebView = RootActivityImpl.menuState.webViewVisible;
                showButtons = RootActivityImpl.menuState.buttonsVisible;

                // Image Scale and Ratio
                imageWidthScale  = RootActivityImpl.menuState.imageWidthScale;
                imageHeightScale = RootActivityImpl.menuState.imageHeightScale;
                imageLeftRatio   = RootActivityImpl.menuState.imageLeftRatio;
                imageTopRatio    = RootActivityImpl.menuState.imageTopRatio;

                // Navigation Enable
                isLeftNav        = RootActivityImpl.menuState.leftNavigation;
                isRightNav       = RootActivityImpl.menuState.rightNavigation;

                // WebView Scale and Ratio
                widthScale = RootActivityImpl.menuState.webWidthScale;
                heightScale = RootActivityImpl.menuState.webHeightScale;
                leftScale = RootActivityImpl.menuState.webLeftScale;
                topScale = RootActivityImpl.menuState.webTopScale;
            } else {
                // ヘッダー・フッター（スタイル・アップロード画像表示）
                if (headerFooterStyle) {
                    showTopImage = false;
                    showButtons = false;    // ボタン群も非表示とする
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Store directories are set before anything else so the image paths read during layout
        // point at the current store.
        activity.setupDirectories(activity.storeId, AppPreferences.getInstance(getContext()).getStoreDirectory(activity.storeId));

        // With no container there is nothing to show, and the cached root view stays untouched.
        if(container == null){
            // 親がnullのときはこのFragmentを表示しない
            return null;
        }
        // The cached view may still be attached to the previous container, and a view with a
        // parent cannot be added again, so it is detached before being returned.
        if(rootView != null){
            // すでに作っているViewがある場合は何もせずにそのViewを返す
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // すでに親(parent)がある場合は、いったんremoveさせる
            if (parent != null)
                parent.removeView(rootView);
            return rootView;
        }
        // Inflation and the background build happen when there is no cached view, also when the
        // fragment is restored from a saved state.
        if(rootView == null) {
            // Inflated with no parent so the cached view is not tied to this container and can be
            // reused by later onCreateView calls.
            rootView = (RelativeLayout)this.getActivity().getLayoutInflater().inflate(R.layout.fragment_top, null);
            // アニメーションの準備
            buttonAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_btn_anim);

            // UI作成処理を別スレッドから開始
            Thread createThread = new Thread(this);
            // run() only posts setupTopLayout to the main looper, so the root view returned below
            // is still empty and is filled in on a later main-thread pass.
            createThread.start();

        }

        // 初期設定が未完了なら実行
        if(!AppPreferences.getInstance(activity).getInitialSetting(activity.storeId).isEmpty() && !AppPreferences.getInstance(activity).isInitialSettingDone()){
            AppPreferences.getInstance(activity).setInitialSettingDone(true);
            if(activity.firstLaunchPending){
                activity.startFirstLaunch();
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Each resume scrolls back to the top, resets the activity's screen flags, restores the
        // navigation and footer bars, logs a screen view, and reloads the web page if one exists.
        super.onResume();

        activity.setupDirectories(activity.storeId, AppPreferences.getInstance(getContext()).getStoreDirectory(activity.storeId));
        if (activity != null) {
            ((ScrollView)rootView.findViewById(R.id.scrollView1)).fullScroll(ScrollView.FOCUS_UP);

            activity.firstLaunchPending = false;
            activity.updateTitle();
            activity.resetScreen();
            activity.topShown = true;
            activity.detailShown = false;
            activity.popupShown = false;

            activity.navigationDepth = 0;

            if (activity.navigationController != null) {
                // A non-negative saved state is restored as it was; a negative one resets the left
                // bar to state 0.
                if (leftNavigation >= 0) {
                    // 戻ったら保持に変更
                    activity.navigationController.restoreState(leftNavigation, NavigationFragment.LEFT);
                    activity.navigationController.restoreIcon(leftNavigation, NavigationFragment.LEFT);
                } else {
                    activity.navigationController.setLeftState(0);
                    activity.navigationController.setLeftIcon(0);
                }

                if (rightNavigation >= 0) {
                    // The right bar is restored only when the activity enables it and has not
                    // hidden it; otherwise it gets state 4, and a negative saved state gives 0.
                    if (activity.rightNavigationEnabled && !activity.rightNavigationHidden) {
                        // 戻ったら保持に変更
                        activity.navigationController.restoreState(rightNavigation, NavigationFragment.RIGHT);
                        activity.navigationController.restoreIcon(rightNavigation, NavigationFragment.RIGHT);
                    } else {
                        activity.navigationController.setRightState(4);
                        activity.navigationController.setRightIcon(4);
                    }
                } else {
                    activity.navigationController.setRightState(0);
                    activity.navigationController.setRightIcon(0);
                }
                activity.setActionBarVisible(showActionBar);
            }

            if (activity.footerController != null) {
                 // The navigation footer replaces the activity footer on this screen; otherwise
                 // the "HOME," tab is selected and the footer follows showFooterMenu.
                 if (hasBottomBarAlt) {
                     activity.setFooterVisible(false);
                 } else {
                     activity.selectFooterTab("HOME,", null);
                     activity.setFooterVisible(showFooterMenu);
                 }
            }

            activity.navigationOnly = false;
            AnalyticsTracker.sendScreenView(activity.getTracker(),getString(R.string.ga_top), getClass().getName());
        }

        // webViewがあるときだけ再読み込み
        if(webView != null) {
            // pageUrl may already carry a member parameter from the last load; loadWebPage checks
            // for "&members" before adding it, so repeated resumes do not stack it.
            loadWebPage();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Marked before teardown so the activity stops treating the top screen as shown.
        activity.topShown = false;
        super.onDestroyView();
        // The root view is kept for reuse by the next onCreateView, so here it is only detached
        // from its parent.
        if(rootView != null){
            final ViewGroup parent = (ViewGroup)rootView.getParent();
            if(parent != null)
                parent.removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {

        // WebView
        if(webView != null) {
            // Loading is stopped and both clients are cleared before destroy(), so no callback can
            // reach this fragment after its fields are nulled.
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }

        if(webViewClient != null) {
            webViewClient = null;
        }

        if (bannerView != null) {
            bannerView.setImageDrawable(null);
            bannerView.setBackgroundDrawable(null);
            bannerView = null;
        }

        if(uploadView != null) {
            uploadView.setOnClickListener(null);
            uploadView.setImageDrawable(null);
            uploadView.setBackgroundDrawable(null);
            uploadView = null;
        }

        // uploadView has already been cleared above, so the bitmap is no longer displayed when it
        // is recycled.
        if (uploadBitmap != null) {
            // リサイクルを明示的に発動して、メモリ開放
            uploadBitmap.recycle();
            uploadBitmap = null;
        }

        // UI Components
        if (pageControl != null) {
            pageControl.release();
            pageControl = null;
        }

        // Each MenuEntry loses its listener and is released; fields not created in the current
        // mode are already null and skipped.
        if (menuButton1 != null) {
            menuButton1.setOnClickListener(null);
            menuButton1.release();
            menuButton1 = null;
        }

        if (menuButton2 != null) {
            menuButton2.setOnClickListener(null);
            menuButton2.release();
            menuButton2 = null;
        }

        if ( menuButton3 != null) {
            menuButton3.setOnClickListener(null);
            menuButton3.release();
            menuButton3 = null;
        }

        if (menuButton4 != null) {
            menuButton4.setOnClickListener(null);
            menuButton4.release();
            menuButton4 = null;
        }

        if (menuButton5 != null) {
            menuButton5.setOnClickListener(null);
            menuButton5.release();
            menuButton5 = null;
        }

        if (menuClickListener != null) {
            menuClickListener = null;
        }

        if ( arbeitButton != null) {
            arbeitButton.setBackgroundDrawable(null);
            arbeitButton.release();
            arbeitButton = null;
        }

        if (nightButton != null) {
            nightButton.setBackgroundDrawable(null);
            nightButton.release();
            nightButton = null;
        }

        if (shainButton != null) {
            shainButton.setBackgroundDrawable(null);
            shainButton.release();
            shainButton = null;
        }

        if ( serviceButton != null) {
            serviceButton.setBackgroundDrawable(null);
            serviceButton.release();
            serviceButton = null;
        }

        if (memberButton != null) {
            memberButton.setBackgroundDrawable(null);
            memberButton.release();
            memberButton = null;
        }

        if (scroller != null) {
            scroller = null;
        }

        if (pagerAdapter != null) {
            // ページャー関連の開放
            pagerAdapter.release();
            pagerAdapter = null;
        }

        // The adapter, touch listener and page listener are cleared so the pager holds no
        // reference back to this fragment.
        if (viewPager != null) {
            viewPager.setOnTouchListener(null);
            viewPager.setOnPageChangeListener(null);
            viewPager.setAdapter(null);
            viewPager = null;
        }

        if (pageChangeListener != null) {
            pageChangeListener = null;
        }

        if (slideRunnable != null) {
            // Each tick stores its new runnable in slideRunnable, so removing the latest one
            // cancels the single pending tick of the chain.
            handler.removeCallbacks(slideRunnable);
            slideRunnable = null;
        }

        if (rootView != null) {

            // 背景画像解放
            rootView.setBackgroundDrawable(null);
            rootView.setBackground(null);
            rootView.removeAllViews();

            rootView = null;
        }

        super.onDestroy();

        RootActivityImpl.checkDone = false;
    }

    /**
     * 戻るキーでWebViewの履歴を戻る。戻れない場合はActivityを終了する
     */
    private boolean onWebKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled: it steps back through web history, and
        // with no history it finishes the whole activity and returns false.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            }else{
                activity.finish();
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the image picker started from uploadView; a cancelled pick delivers
        // null data, and the resulting exception is caught and printed like any other failure
        // here.
        if (requestCode == 1){
            try{
                Uri uri = data.getData();
                String path = BitmapScaler.getPathFromUri(getContext(), uri , getContext().getContentResolver());

                // A URI that cannot be mapped to a file path leaves the current image and the
                // saved path unchanged.
                if(path == null){
                    return;
                }

                Bitmap selectedImage = AssetBitmapLoader.load(path);
                uploadView.setImageBitmap(selectedImage);

                // The path is saved so setupUploadImage shows the same photo the next time the
                // screen is built.
                AppPreferences.getInstance(getActivity()).setUploadImagePath(path);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }


    //==============================================================
    // ユーティリティメソッド
    //==============================================================

    private void createWebView() {
        // このWebViewのデフォルトURL
        String subScriptionText = RootActivityImpl.subscriptionManager.getStatus(RootActivityImpl.appInfo.getSubscriptionCode());

        // URL choice in priority order: the menu-state free page URL if set; else the register URL
        // when registration is required or the subscription status is "Payment"; else the free
        // page; else the member web URL; else the home URL.
        if (RootActivityImpl.menuState.getFreePageUrl()==null) {
            if (RootActivityImpl.appInfo.isRegisterRequired() || subScriptionText.equals("Payment")) {
                // RegisterWeb
                pageUrl=RootActivityImpl.appInfo.getRegisterUrl();
            } else if (RootActivityImpl.appInfo.getFreePageFlag().equals("1") || RootActivityImpl.appInfo.isFreePageEnabled()) {
                // フリーページがあるなら使う
                pageUrl=RootActivityImpl.menuState.getFreePageUrl();
            } else if (RootActivityImpl.appInfo.hasMemberWebUrl() && !(pageUrl = RootActivityImpl.appInfo.getMemberWebUrl()).equals("") && pageUrl != null) {
                // 会員別Web
                // すでに値設定済み
            } else {
                pageUrl=RootActivityImpl.homeSettings.getHomeUrl();
            }
        } else {
            pageUrl=RootActivityImpl.menuState.getFreePageUrl();
        }

        // Kept so refreshWebPage can go back to the URL as chosen here, before any member
        // parameter is added.
        defaultUrl = pageUrl;

        FrameLayout frameLayout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_frame);

        // new webView
        webView = new TouchWebView(getActivity());
        webView.setWebViewClient(webViewClient);

        // WebviewでGPSを使う処理
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                //非表示
                String title		= TopFragment.this.getActivity().getResources().getString(R.string.dialog_error_title);
                String message	= TopFragment.this.getActivity().getResources().getString(R.string.dialog_geolocation_error);
                String close	= TopFragment.this.getActivity().getResources().getString(R.string.dialog_button_close);
                BitmapScaler.showMessageDialog(TopFragment.this.getActivity(), title, message, close);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // 表示
                String title		= TopFragment.this.getActivity().getResources().getString(R.string.dialog_geolocation_title);
                String message	= TopFragment.this.getActivity().getResources().getString(R.string.dialog_geolocation_enabled);
                String yes		= TopFragment.this.getActivity().getResources().getString(R.string.dialog_button_yes);
                String no		= TopFragment.this.getActivity().getResources().getString(R.string.dialog_button_no);
                new AlertDialog.Builder(TopFragment.this.getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                // Grants the origin's request for this session only; the third
                                // argument false tells WebView not to keep the permission.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            public void onClick (DialogInterface dialog, int which) {
                                // The negative choice only closes the dialog and does not call the
                                // callback.
                                dialog.dismiss();
                            }
                        })
                        .show()
                        .setCancelable(false);
            }

        });

        // The back key steps through web history only when the app setting enables it.
        if (RootActivityImpl.appSettings.isBackKeyEnabled()) {
            webView.setOnKeyListener((v, keyCode, event) -> onWebKey(v, keyCode, event));
        }

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setJavaScriptEnabled(true);

        // ページ全体の大きさに収まるようにwebViewを設定する
        webView.getSettings().setUseWideViewPort(true);
        // Wide viewport with overview mode makes the page lay out at its own width and start
        // zoomed out to fit the view.
        webView.getSettings().setLoadWithOverviewMode(true);

        // DOM Storageを許可する
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // UserAgentを設定
        String ua = webView.getSettings().getUserAgentString();
        // A fixed token is appended to the default user agent so servers can tell requests from
        // this app.
        ua+=" PalletApp";
        webView.getSettings().setUserAgentString(ua);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        // API level 24からディレクトリの指定がいらなくなったため
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            File dir = this.getActivity().getDir("localstorage", Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            webView.getSettings().setGeolocationDatabasePath(dir.getPath());
        }
        webView.getSettings().setGeolocationEnabled(true);

        // The page starts loading before layout params are set; the view is added to the frame at
        // the end of this method.
        loadWebPage();

        // スクロールできるようにする
        webView.setScrollContainer(true);

        // Height taken off the screen height when sizing the web view; e.g. unitSize 0.5 gives 100
        // px, so on a 1600 px screen with heightScale 1 the view is 1500 px tall.
        float webViewHeight = 200 * unitSize;

        if (hasBottomBar) {
            int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, resources.getDisplayMetrics());
            int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
            // With the web footer, the reserve is footer height plus 25dp plus the navigation bar
            // height; at density 2 with a 150 px footer and a 120 px bar that is 150 + (100 - 50)
            // + 120 = 320 px.
            webViewHeight = (int) activity.footerController.getFooterHeight() + (margin2 - margin1) + activity.navigationController.getNavigationHeight();
        }

        FrameLayout.LayoutParams lParms = new FrameLayout.LayoutParams((int)(activity.getScreenWidth() * widthScale), (int)((activity.getScreenHeight() - webViewHeight) * heightScale));
        lParms.gravity = Gravity.TOP;

        // In a non-free layout with the top image shown, the web view starts 620 units down plus
        // topScale of the remaining height; e.g. unitSize 0.5, screen 1600, topScale 0.1 gives 310
        // + 150 = 460 px.
        if (DisplayStyleHelper.getInstance(getActivity()).getLayoutStyle() != DisplayStyleHelper.LayoutStyle.LAYOUT_STYLE_FREE && showTopImage) {
            lParms.topMargin = (int)(unitSize * 620) + (int)((activity.getScreenHeight() - (unitSize * 200)) * topScale);
        } else {
            // Otherwise the top margin is a fraction of the screen height, less the 200-unit
            // reserve when the footer menu is shown.
            lParms.topMargin = (int)((showFooterMenu ? activity.getScreenHeight() - (unitSize * 200) : activity.getScreenHeight()) * topScale);
        }

        lParms.leftMargin = (int)(activity.getScreenWidth() * leftScale);


        webView.setLayoutParams(lParms);

        frameLayout1.addView(webView);
    }

    /**
     * トップ画面UI作成　レイアウト変更対応型
     */
    private void setupTopLayout() {
        if (activity.memberServiceMode) {
            // In member-service mode the image frame wraps its content; the pager inside gets its
            // own size and margins in setupTopImage.
            LinearLayout topImageLayout = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_image_frame);
            topImageLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Baseline
            applyBackground();

            setupUploadImage();
            addButtons();
            applyTopButtonImages();
            setButtonListeners();
            setupTopImage();
            // No web view here, so no web bar either.
            rootView.findViewById(R.id.top_footer).setVisibility(View.GONE);

        } else {
            // 共通処理

            LinearLayout topImageLayout = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_image_frame);

            // Without menu state and without headerFooterStyle the image is always built;
            // otherwise showTopImage decides.
            if (showTopImage || (!isAppMenuEnabled && !headerFooterStyle)) {

                setupTopImage();

                if (isRightNav) {
                    setupPageControl();
                }

                int mLeft = 0;
                int mTop = 0;
                // Offsets apply only with menu state; the vertical one only in "free" constraint
                // mode, e.g. a 1600 px screen, unitSize 0.5, footer shown and imageTopRatio 0.2
                // gives (1600 - 100) * 0.2 = 300 px.
                if (RootActivityImpl.menuState.enabled) {
                    // 解像度に応じた配置調整
                    mLeft = (int) (activity.getScreenWidth() * imageLeftRatio);
                    if (RootActivityImpl.menuState.constraintMode.equals("free")) {
                        mTop = (int)((showFooterMenu ? activity.getScreenHeight() - (unitSize * 200) : activity.getScreenHeight()) * imageTopRatio);
                    }
                }

                FrameLayout.LayoutParams lParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lParms.topMargin = mTop;
                lParms.leftMargin = mLeft;
                topImageLayout.setLayoutParams(lParms);
            } else {
                topImageLayout.setVisibility(View.GONE);
            }

            // The web view comes before applyBackground and the buttons, so setFooterListeners,
            // called right after this method, finds it.
            if (showWebView || (!isAppMenuEnabled && headerFooterStyle)) {
                createWebView();
            }
            applyBackground();

            if (showButtons || (!isAppMenuEnabled && !headerFooterStyle)) {
                addButtons();


                // Menu state builds the buttons from JSON settings; otherwise the five fixed
                // fields get their types and layout.
                if (isAppMenuEnabled) {
                    createNavigationButtons();
                } else {
                    applyTopButtonImages();
                }

                // Must follow the step above, which fills buttonTags or sets up the fields this
                // method attaches listeners to.
                setButtonListeners();
            }

            // Footer bar images come from the web image directory; back and forward get both
            // enabled and disabled images because onPageFinished toggles their enabled state.
            if (hasBottomBar || hasBottomBarAlt) {
                AppPreferences preferences = AppPreferences.getInstance(activity.getApplicationContext());

                ImageButton btn1 = rootView.findViewById(R.id.top_footer_Button1);
                Bitmap btn1Bitmap = AssetBitmapLoader.load(new File(preferences.getWebImagePath() + "web/homepage_controll_back.png").getAbsolutePath());
                BitmapDrawable btn1Drawable = new BitmapDrawable(resources, btn1Bitmap);
                Bitmap btn1Disabled = AssetBitmapLoader.load(new File(preferences.getWebImagePath() + "web/homepage_controll_back_disabled.png").getAbsolutePath());
                BitmapDrawable btn1Disbaled = new BitmapDrawable(resources, btn1Disabled);

                // The enabled image is listed first, and the negated attribute picks the disabled
                // image whenever the enabled state is absent.
                StateListDrawable btn1BG = new StateListDrawable();
                btn1BG.addState(new int[] {android.R.attr.state_enabled}, btn1Drawable);
                btn1BG.addState(new int[] {-android.R.attr.state_enabled}, btn1Disbaled);

                btn1.setImageDrawable(btn1BG);

                ImageButton btn2 = rootView.findViewById(R.id.top_footer_Button2);
                Bitmap btn2Bitmap = AssetBitmapLoader.load(new File(preferences.getWebImagePath() + "web/homepage_controll_next.png").getAbsolutePath());
                BitmapDrawable btn2Drawable = new BitmapDrawable(resources, btn2Bitmap);
                Bitmap btn2Disabled = AssetBitmapLoader.load(new File(preferences.getWebImagePath() + "web/homepage_controll_next_disabled.png").getAbsolutePath());
                BitmapDrawable btn2Disbaled = new BitmapDrawable(resources, btn2Disabled);

                StateListDrawable btn2BG = new StateListDrawable();
                btn2BG.addState(new int[] {android.R.attr.state_enabled}, btn2Drawable);
                btn2BG.addState(new int[] {-android.R.attr.state_enabled}, btn2Disbaled);

                btn2.setImageDrawable(btn2BG);

                ImageButton btn3 = rootView.findViewById(R.id.top_footer_Button3);
                Bitmap btn3Bitmap = AssetBitmapLoader.load(new File(preferences.getWebImagePath() + "web/homepage_controll_out.png").getAbsolutePath());
                BitmapDrawable btn3Drawable = new BitmapDrawable(resources, btn3Bitmap);

                // Open-in-browser and reload get only an enabled image; this class never disables
                // them.
                StateListDrawable btn3BG = new StateListDrawable();
                btn3BG.addState(new int[] {android.R.attr.state_enabled}, btn3Drawable);

                btn3.setImageDrawable(btn3BG);

                ImageButton btn4 = rootView.findViewById(R.id.top_footer_Button4);
                Bitmap btn4Bitmap = AssetBitmapLoader.load(new File(preferences.getWebImagePath() + "web/homepage_controll_reload.png").getAbsolutePath());
                BitmapDrawable btn4Drawable = new BitmapDrawable(resources, btn4Bitmap);

                StateListDrawable btn4BG = new StateListDrawable();
                btn4BG.addState(new int[] {android.R.attr.state_enabled}, btn4Drawable);

                btn4.setImageDrawable(btn4BG);

                LinearLayout footer = rootView.findViewById(R.id.top_footer);

                // The 50dp bar sits above the activity footer, overlapping it by 15dp: at density
                // 2 with a 150 px footer the bottom margin is 150 - 30 = 120 px.
                if (hasBottomBar) {
                    int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
                    int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());

                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, margin2);
                    lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lParams.bottomMargin = (int)activity.footerController.getFooterHeight() - margin1;
                    footer.setLayoutParams(lParams);
                } else {
                    int footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
                    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
                    lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    footer.setLayoutParams(lParams);
                }
            } else {
                LinearLayout footer = rootView.findViewById(R.id.top_footer);
                footer.setVisibility(View.GONE);
            }
        }
    }

    private void applyBackground() {
        // This local hides the activity field but is used only to reach the application context.
        Activity activity = (RootActivityImpl)this.getActivity();

        ScrollView layout1 = rootView.findViewById(R.id.scrollView1);
        FrameLayout layout2 = layout1.findViewById(R.id.top_frame);

        // The scroll view and frame backgrounds are cleared so the home_bg.png set on the root
        // view shows through them.
        layout1.setBackground(null);
        layout2.setBackground(null);

        Bitmap baseBackgroundBitmap = AssetBitmapLoader.load (
                new File(AppPreferences.getInstance(activity.getApplicationContext()).getHomeImagePath()+"home_bg.png").getAbsolutePath());
        BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), baseBackgroundBitmap);

        rootView.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * Sizes and positions the buttons that addButtons created, choosing the same mode branch in
     * the same order; calling it first would dereference null fields.
     */
    private void applyTopButtonImages() {
        float dim;
        AppPreferences preferences = AppPreferences.getInstance(activity.getApplicationContext());

        if (activity.jobMenuMode) {
            dim = activity.getUnitRatio() * activity.getScaleFactor();
            Bitmap arbeitImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_arbeit.png").getAbsolutePath());
            // Images are stretched to screen width and scaled in height only when the scale factor
            // is not 1.
            if (activity.getScaleFactor() != 1.0f) {
                arbeitImage = BitmapScaler.resize(arbeitImage, activity.getScreenWidth(), arbeitImage.getHeight() * activity.getScaleFactor());
            }

            BitmapDrawable arbeitImageDrawable = new BitmapDrawable(getResources(), arbeitImage);
            arbeitButton.setBackgroundDrawable(arbeitImageDrawable);

            Bitmap shainImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_shain.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                shainImage = BitmapScaler.resize(shainImage, activity.getScreenWidth(), shainImage.getHeight() * activity.getScaleFactor());
            }

            BitmapDrawable shainImageDrawable = new BitmapDrawable(getResources(), shainImage);
            shainButton.setBackgroundDrawable(shainImageDrawable);

            Bitmap nightImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_night.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                nightImage = BitmapScaler.resize(nightImage, activity.getScreenWidth(), nightImage.getHeight() * activity.getScaleFactor());

            }
            BitmapDrawable nightImageDrawable = new BitmapDrawable(getResources(), nightImage);
            nightButton.setBackgroundDrawable(nightImageDrawable);

            int buttonSmallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

            // Use relative values
            int sizeWidth = (int) activity.getScreenWidth();
            // Buttons are full screen width and width / 5.3 tall, e.g. 1080 px wide gives 203 px.
            int sizeHeight = (int)(activity.getScreenWidth() / 5.3);

            // レイアウト調整
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(sizeWidth, sizeHeight);
            param1.gravity = Gravity.CENTER_HORIZONTAL;
            // The three buttons stack at 620, 760 and 900 units; the last one's 110-unit bottom
            // margin extends the scrollable area below it.
            param1.topMargin = (int) (620 * dim);
            param1.bottomMargin = buttonSmallMargin;
            arbeitButton.setLayoutParams(param1);

            FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(sizeWidth, sizeHeight);
            param2.gravity = Gravity.CENTER_HORIZONTAL;
            param2.topMargin = (int) (760 * dim);
            param2.bottomMargin = buttonSmallMargin;
            shainButton.setLayoutParams(param2);

            FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(sizeWidth, sizeHeight);
            param4.gravity = Gravity.CENTER_HORIZONTAL;
            param4.topMargin = (int) (900 * dim);
            param4.bottomMargin = (int) (110 * dim);

            nightButton.setLayoutParams(param4);

        } else if (activity.memberServiceMode) {
            dim = activity.getUnitRatio() * activity.getScaleFactor();

            Bitmap memberInfoImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_btn_m-1_service.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                // Images keep their own aspect ratio here, with both sides multiplied by the scale
                // factor.
                memberInfoImage = BitmapScaler.resize(memberInfoImage, memberInfoImage.getWidth() * activity.getScaleFactor(), memberInfoImage.getHeight() * activity.getScaleFactor());
            }
            BitmapDrawable memberInfoImageDrawable = new BitmapDrawable(getResources(), memberInfoImage);
            serviceButton.setBackgroundDrawable(memberInfoImageDrawable);

            Bitmap barcodeImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_btn_m-2_member.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                barcodeImage = BitmapScaler.resize(barcodeImage, barcodeImage.getWidth() * activity.getScaleFactor(), barcodeImage.getHeight() * activity.getScaleFactor());
            }
            BitmapDrawable barcodeImageDrawable = new BitmapDrawable(getResources(), barcodeImage);
            memberButton.setBackgroundDrawable(barcodeImageDrawable);

            Bitmap placeholderImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_btn_m-3_stamp.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                placeholderImage = BitmapScaler.resize(placeholderImage, placeholderImage.getWidth() * activity.getScaleFactor(), placeholderImage.getHeight() * activity.getScaleFactor());
            }
            BitmapDrawable placeDrawable = new BitmapDrawable(getResources(), placeholderImage);
            menuButton2.setBackgroundDrawable(placeDrawable);

            Bitmap articleImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_btn_m-4_column.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                articleImage = BitmapScaler.resize(articleImage, articleImage.getWidth() * activity.getScaleFactor(), articleImage.getHeight() * activity.getScaleFactor());
            }
            BitmapDrawable articleImageDrawable = new BitmapDrawable(getResources(), articleImage);
            menuButton4.setBackgroundDrawable(articleImageDrawable);

            Bitmap newsImage = AssetBitmapLoader.load(new File(preferences.getTopImagePath()+"top_btn_m-5_news.png").getAbsolutePath());
            if (activity.getScaleFactor() != 1.0f) {
                newsImage = BitmapScaler.resize(newsImage, newsImage.getWidth() * activity.getScaleFactor(), newsImage.getHeight() * activity.getScaleFactor());
            }
            BitmapDrawable newsImageDrawable = new BitmapDrawable(getResources(), newsImage);
            menuButton5.setBackgroundDrawable(newsImageDrawable);

            // 1dp unit; the two buttons in the first row get 16dp bottom margins.
            int buttonSmallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics());
            // 上下マージンを拡張
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(memberInfoImage.getWidth(), memberInfoImage.getHeight());
            param1.gravity = Gravity.TOP;
            // The first row of three (left, centre, right) starts 435 units down.
            param1.topMargin = (int)(435 * dim);
            param1.bottomMargin = buttonSmallMargin * 16;

            serviceButton.setLayoutParams(param1);

            // 上下マージンを拡張
            FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(barcodeImage.getWidth(), barcodeImage.getHeight());
            param2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            param2.topMargin = (int)(435 * dim);
            param2.rightMargin= (int)(activity.getScreenWidth() * 0.005);
            param2.bottomMargin = buttonSmallMargin * 16;

            memberButton.setLayoutParams(param2);

            FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(placeholderImage.getWidth(), placeholderImage.getHeight());
            param3.gravity = Gravity.TOP | Gravity.RIGHT;
            param3.topMargin = (int)(435 * dim);
            menuButton2.setLayoutParams(param3);

            // Use relative values
            FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(articleImage.getWidth(), articleImage.getHeight());
            param4.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            param4.rightMargin= (int)(activity.getScreenWidth() * 0.005);
            // The second row sits at 0.912 of screen width from the top, e.g. 984 px on a 1080 px
            // screen.
            param4.topMargin = (int)(activity.getScreenWidth() * 0.912);

            menuButton4.setLayoutParams(param4);

            FrameLayout.LayoutParams param5 = new FrameLayout.LayoutParams(newsImage.getWidth(), newsImage.getHeight());
            param5.gravity = Gravity.TOP | Gravity.RIGHT;
            param5.topMargin = (int)(activity.getScreenWidth() * 0.912);
            param5.bottomMargin = (int)(110 * dim);
            menuButton5.setLayoutParams(param5);

        } else {
            int buttonSmallMargin;

            dim = activity.getUnitRatio() * activity.getScaleFactor();

            // Dynamic Menu Buttons
            String buttonName = activity.topButton1;
            menuButton1.setButtonType(buttonName, MenuEntry.NavigationMode.NAVIGATION_TOP);
            buttonName = activity.topButton2;
            menuButton2.setButtonType(buttonName, MenuEntry.NavigationMode.NAVIGATION_TOP);
            buttonName = activity.topButton3;
            menuButton3.setButtonType(buttonName, MenuEntry.NavigationMode.NAVIGATION_TOP);
            buttonName = activity.topButton4;
            menuButton4.setButtonType(buttonName, MenuEntry.NavigationMode.NAVIGATION_TOP);
            buttonName = activity.topButton5;
            menuButton5.setButtonType(buttonName, MenuEntry.NavigationMode.NAVIGATION_TOP);

            buttonSmallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());

            // Two half-width buttons in the first row, each width / 3 tall: on a 1080 px screen,
            // 540 x 360 px.
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((int) (activity.getScreenWidth() / 2.0f), (int)(activity.getScreenWidth() / 6.0f * 2.0f));
            param1.gravity = Gravity.TOP;
            param1.topMargin = (int) (620 * dim);
            param1.bottomMargin = buttonSmallMargin;
            menuButton1.setLayoutParams(param1);

            // 上下マージンを拡張
            FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams((int) (activity.getScreenWidth() / 2.0f), (int)(activity.getScreenWidth() / 6.0f * 2.0f));
            param2.gravity = Gravity.TOP | Gravity.RIGHT;
            param2.topMargin = (int) (620 * dim);
            param2.bottomMargin = buttonSmallMargin;
            menuButton2.setLayoutParams(param2);

            int buttonWidth = (int) activity.getScreenWidth() / 3;
            // Second row of three: on a 1080 px screen each is 360 px wide and (int)(360 * 0.801)
            // = 288 px tall, placed 850 units plus a third of 10dp down.
            int buttonHeight = (int)((int)(activity.getScreenWidth() * 0.334) * 0.801);
            int topMargin = (int) (850 * dim) + buttonSmallMargin / 3;

            FrameLayout.LayoutParams param3 = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
            param3.gravity = Gravity.TOP | Gravity.LEFT;
            param3.topMargin = topMargin;

            menuButton3.setLayoutParams(param3);

            FrameLayout.LayoutParams param4 = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
            param4.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            param4.topMargin = topMargin;

            menuButton4.setLayoutParams(param4);

            FrameLayout.LayoutParams param5 = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
            param5.gravity = Gravity.TOP | Gravity.RIGHT;
            param5.topMargin = topMargin;
            param5.bottomMargin = (int)(110 * dim);

            // The last button's bottom margin leaves room for whichever bar covers the bottom: web
            // footer gives footer height plus 35dp, navigation footer 50dp, otherwise the footer
            // height, or 0 when the footer menu is hidden.
            if (hasBottomBar) {
                // Web Footer
                int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
                int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());

                param5.bottomMargin = (int)activity.footerController.getFooterHeight() + (margin2 - margin1);
            } else if (hasBottomBarAlt) {
                // Navigation Controller Footer
                int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
                param5.bottomMargin = margin1;
            } else {
                if (!showFooterMenu) {
                    param5.bottomMargin = 0;
                } else {
                    param5.bottomMargin = (int) activity.footerController.getFooterHeight();
                }
            }
            menuButton5.setLayoutParams(param5);
        }
    }

    /**
     * Set button listeners after result images has re-drawn.
     */
    private void setButtonListeners() {
        if (activity.jobMenuMode) {
            arbeitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Bundle bundle = new Bundle();
                            // MOVE_URL tells the "move_web" target which page to open.
                            bundle.putString("MOVE_URL", activity.arbeitUrl);
                            actionListener.moveTo(fragmentTag, "move_web",bundle);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });

            shainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // updating the status.
                            updateStatus(RootActivityImpl.homeSettings);

                            Bundle bundle = new Bundle();
                            bundle.putString("MOVE_URL", activity.shainUrl);
                            actionListener.moveTo(fragmentTag, "move_web",bundle);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
            nightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Bundle bundle = new Bundle();
                            bundle.putString("MOVE_URL", activity.nightUrl);
                            actionListener.moveTo(fragmentTag, "move_web",bundle);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
        } else if (activity.memberServiceMode) {
            serviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Login state is refreshed before member info is requested and the
                            // next screen opens.
                            RootActivityImpl.loginState.refresh();
                            actionListener.sendAction(fragmentTag, "get_zuttoride_member_info", null);
                            actionListener.moveTo(fragmentTag, "move_loadservice", null);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
            memberButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RootActivityImpl.loginState.refresh();
                            actionListener.moveTo(fragmentTag, "move_zuttoride_login", null);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
            menuButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            actionListener.moveTo(fragmentTag, "move_stamp", null);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
            menuButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Bundle bundle = new Bundle();
                            // The column page URL is a string resource, not a setting.
                            bundle.putString("MOVE_URL", resources.getString(R.string.zuttoride_column_url));
                            actionListener.moveTo(fragmentTag, "move_web",bundle);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
            menuButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //目的画面へ進む場合
                    buttonAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            actionListener.moveTo(fragmentTag, "move_news", null);
                        }
                    });
                    v.startAnimation(buttonAnimation);
                }
            });
        } else {
            if (isAppMenuEnabled) {
                FrameLayout frameLayout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_frame);
                // Depends on createNavigationButtons having filled buttonTags; every tag in it was
                // added to this frame, so findViewWithTag finds each entry.
                for (String s: buttonTags) {
                    MenuEntry btnEntry = frameLayout1.findViewWithTag(s);
                    btnEntry.setOnClickListener(menuClickListener);
                }
            } else {
                menuButton1.setOnClickListener(menuClickListener);
                menuButton2.setOnClickListener(menuClickListener);
                menuButton3.setOnClickListener(menuClickListener);
                menuButton4.setOnClickListener(menuClickListener);
                menuButton5.setOnClickListener(menuClickListener);
            }
        }
    }

    /**
     * 設定に従ってナビゲーションボタンを生成・配置する
     */
    private void createNavigationButtons() {
        FrameLayout frameLayout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_frame);

        if (buttonTags != null && buttonTags.size() > 0) {
            // The old list is emptied and then replaced, so only tags from this run remain.
            buttonTags.clear();
        }
        buttonTags = new ArrayList<>();

        try {
            int buttonSmallMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics());
            JSONObject menuStatus = RootActivityImpl.menuState.buttonSettings;
            String topButtonTag = "";
            int maxTopMargin = 0;

            // The loop ends at the first missing key, so if "button3" is absent, "button4" and
            // later are never read.
            for (int i = 1;; i++) {
                if (menuStatus.has("button" + String.valueOf(i)) == false) {
                    break;
                }

                String buttonType = menuStatus.getJSONObject("button" + String.valueOf(i)).getString("type");
                double xScale = menuStatus.getJSONObject("button" + String.valueOf(i)).getDouble("x_position");
                double yScale = menuStatus.getJSONObject("button" + String.valueOf(i)).getDouble("y_position");
                // 未指定なら表示する
                boolean topVisible = menuStatus.getJSONObject("button" + String.valueOf(i)).isNull("top_visible");
                if (!topVisible) {
                    topVisible = menuStatus.getJSONObject("button" + String.valueOf(i)).getBoolean("top_visible");
                }

                if (!topVisible) {
                    continue;
                }

                // A trailing ",false" or ",true" is removed from the type before use, so "X,true"
                // becomes "X".
                if (buttonType.contains(",false")) {
                    buttonType = buttonType.replace(",false", "");
                }
                if (buttonType.contains(",true")) {
                    buttonType = buttonType.replace(",true", "");
                }

                MenuEntry menuEntry = new MenuEntry(getActivity());
                menuEntry.setButtonType(buttonType, MenuEntry.NavigationMode.NAVIGATION_TOP);
                menuEntry.setTag("button" + String.valueOf(i));

                FrameLayout.LayoutParams lParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lParms.gravity = Gravity.TOP;
                // A non-free layout showing the image or web view places buttons below those
                // parts; otherwise y is a fraction of the screen height.
                if (DisplayStyleHelper.getInstance(getActivity()).getLayoutStyle() != DisplayStyleHelper.LayoutStyle.LAYOUT_STYLE_FREE && (showTopImage || showWebView)) {
                    if (showTopImage && showWebView) {
                        // All UI Elements
                        int tHeight = (int) (unitSize * 620) + (int) activity.getScreenHeight();
                        // With both image and web view, e.g. unitSize 0.5, a 1600 px screen and y
                        // 0.5: 310 + 1600 - 100 + 111 = 1921 px.
                        lParms.topMargin = tHeight - (int)(unitSize * 200) + (int)(unitSize * 445 * yScale);
                    } else if (!showTopImage) {
                        // WebView only
                        lParms.topMargin = (int) activity.getScreenHeight() - (int)(unitSize * 200) + (int)(unitSize * 445 * yScale);
                    } else  {
                        // Top image only
                        int marginFS;
                        // The extra space under the image depends on how many nav flags are on:
                        // both 74 units, one 33, none 11.
                        if (isLeftNav && isRightNav) {
                            marginFS = 74;
                        } else if (!isLeftNav && isRightNav || isLeftNav  && !isRightNav) {
                            marginFS = 33;
                        } else {
                            marginFS = 11;
                        }
                        // e.g. unitSize 0.5, imageHeightScale 1, both navs, footer shown, y 0.2:
                        // 268 + 37 + 44 = 349 px.
                        double imageHeight = 536 * unitSize * imageHeightScale;
                        lParms.topMargin = (int)(imageHeight + marginFS * unitSize) + (int)(unitSize * (showFooterMenu ? 445 : 645) * yScale);
                    }
                } else {
                    if (hasBottomBar) {
                        // This branch and the last one give the same margin; only a hidden footer
                        // menu uses the full screen height.
                        lParms.topMargin = (int)((activity.getScreenHeight() - (unitSize * 200)) * yScale);
                    } else if (!showFooterMenu) {
                        lParms.topMargin = (int)(activity.getScreenHeight() * yScale);
                    } else {
                        lParms.topMargin = (int)((activity.getScreenHeight() - (unitSize * 200)) * yScale);
                    }
                }
                lParms.leftMargin = (int)(activity.getScreenWidth() * xScale);
                lParms.bottomMargin = buttonSmallMargin;
                menuEntry.setLayoutParams(lParms);
                frameLayout1.addView(menuEntry);

                // 最も下にあるボタンを記録
                if (maxTopMargin < lParms.topMargin) {
                    topButtonTag = "button" + String.valueOf(i);
                    maxTopMargin = lParms.topMargin;
                }
                buttonTags.add("button" + String.valueOf(i));
            }

            if (topButtonTag.length() == 0) {
                return;
            }

            MenuEntry menuEntry = frameLayout1.findViewWithTag(topButtonTag);
            FrameLayout.LayoutParams vParms = (FrameLayout.LayoutParams)menuEntry.getLayoutParams();

            // Same bottom-clearance rules as the fifth fixed button in applyTopButtonImages.
            if (hasBottomBar) {
                int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());
                int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());

                vParms.bottomMargin = (int)activity.footerController.getFooterHeight() + (margin2 - margin1);
            } else if (hasBottomBarAlt) {
                int margin1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
                vParms.bottomMargin = margin1;
            } else {
                if (!showFooterMenu) {
                    vParms.bottomMargin = 0;
                } else {
                    vParms.bottomMargin = (int) activity.footerController.getFooterHeight();
                }
            }

            // Params are set again so the changed bottom margin takes effect.
            menuEntry.setLayoutParams(vParms);

        } catch (JSONException e) {
        }
    }

    private void addButtons() {
        // With menu state, createNavigationButtons makes all buttons, so no fixed fields are
        // created here.
        if (isAppMenuEnabled) {
            return;
        }

        RootActivityImpl activity = (RootActivityImpl)getActivity();
        FrameLayout frameLayout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_frame);

        if (activity.jobMenuMode) {
            arbeitButton = new MenuEntry(getActivity());
            shainButton = new MenuEntry(getActivity());
            nightButton = new MenuEntry(getActivity());

            frameLayout1.addView(arbeitButton);
            frameLayout1.addView(shainButton);
            frameLayout1.addView(nightButton);
        } else if (activity.memberServiceMode) {
            // Member-service mode reuses menuButton2, 4 and 5 for its extra buttons, while
            // menuButton1 and 3 stay null.
            serviceButton = new MenuEntry(getActivity());
            memberButton = new MenuEntry(getActivity());

            menuButton2 = new MenuEntry(getActivity());
            menuButton4 = new MenuEntry(getActivity());
            menuButton5 = new MenuEntry(getActivity());

            frameLayout1.addView(serviceButton);
            frameLayout1.addView(memberButton);

            frameLayout1.addView(menuButton2);
            frameLayout1.addView(menuButton4);
            frameLayout1.addView(menuButton5);
        } else {
            menuButton1 = new MenuEntry(getActivity());
            menuButton2 = new MenuEntry(getActivity());

            menuButton3 = new MenuEntry(getActivity());
            menuButton4 = new MenuEntry(getActivity());
            menuButton5 = new MenuEntry(getActivity());

            frameLayout1.addView(menuButton1);
            frameLayout1.addView(menuButton2);

            frameLayout1.addView(menuButton3);
            frameLayout1.addView(menuButton4);
            frameLayout1.addView(menuButton5);
        }
    }

    /**
     * Sizes the pager frame, fills the adapter with slide image URLs, and either starts the auto
     * slideshow with a touch listener or leaves manual paging with the page-change listener.
     */
    private void setupTopImage(){

        // 解像度に応じた配置調整
        float dim = activity.getUnitRatio() * activity.getScaleFactor();

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getActivity().getResources().getDisplayMetrics());

        pageInterval = activity.slideInterval;

        FrameLayout frameLayout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_image);
        // トップ画像のviewpager
        viewPager = frameLayout1.findViewById(R.id.viewPager);
        viewPager.setBackground(null);

        // ViewPagerのスクローラーを差し替えて切り替え速度を制御する
        try {
            AccelerateInterpolator sInterpolator = new AccelerateInterpolator();
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            this.scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
            scrollerField.set(viewPager, this.scroller);
        } catch(NoSuchFieldException e) {
        } catch(IllegalArgumentException e) {
        } catch(IllegalAccessException e) { }

        int width, height;
        width = (int) activity.getScreenWidth();
        // The default pager is screen width by 580 units; with menu state the width is scaled and
        // the height becomes 536 units times imageHeightScale plus 44 or 11 units by isLeftNav,
        // e.g. unitSize 0.5: 268 + 22 = 290 px.
        height = (int)(580 * dim);

        if (RootActivityImpl.menuState.enabled) {
            width = (int)(width * imageWidthScale);
            double imageHeight = 536 * dim * imageHeightScale;
            if (isLeftNav) {
                height = (int)(imageHeight + 44 * dim);
            } else {
                height = (int)(imageHeight + 11 * dim);
            }
        }

        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(width, height);

        // Member-service mode overrides this with a 96%-width, quarter-width-tall banner, e.g.
        // 1037 x 270 on a 1080 px screen, placed 877 units down.
        if(activity.memberServiceMode) {
            // viewPagerのレイアウトパラメータを作成+パディングを追加
            height = (int)(activity.getScreenWidth() * 0.25);
            pagerParams = new LinearLayout.LayoutParams((int)(width * 0.96), height);
            // トップ画像枠
            float topMargin, leftMargin, bottomMargin;
            topMargin = 877 * dim;
            leftMargin = 14 * dim;
            bottomMargin = (int)(activity.getScreenWidth() * 0.15);
            pagerParams.topMargin = (int)topMargin;
            pagerParams.bottomMargin = (int)bottomMargin;
            pagerParams.leftMargin = (int)leftMargin;
        }
        frameLayout1.setLayoutParams(pagerParams);

        // Count taken before any extra page is added, so it always means real slides.
        imageCount = RootActivityImpl.appInfo.getSlideItems().size();


        // ページャ設定
        try {
            pagerAdapter = new ImagePagerAdapter(getActivity());
            for(int i = 0; i < imageCount; i++) {
                AppInfo.SlideItem link = RootActivityImpl.appInfo.getSlideItems().get(i);
                pagerAdapter.addImageUrl(link.getImageUrl());
            }


            // Auto-slide needs at least two images; with three or more, a copy of the first is
            // added as the last page so the show can move forward onto it and then jump back to
            // page 0 unseen.
            if(this.activity.autoSlideEnabled && imageCount > 1 ) {
                if (imageCount > 2) {
                    AppInfo.SlideItem link = RootActivityImpl.appInfo.getSlideItems().get(0);
                    pagerAdapter.addImageUrl(link.getImageUrl());
                }
                viewPager.setAdapter(pagerAdapter);
                startSlideshow(viewPager);

                // A drag stops the show; the release after such a drag restarts it with a 100 ms
                // scroll duration, from page 0 if the user stopped on the last real page or on its
                // copy.
                viewPager.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // false lets the pager still handle the drag that stopped the show.
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            if (slideRunning) {
                                userTouched = true;
                                stopSlideshow();
                                return false;
                            }
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (userTouched == true) {
                                userTouched = false;

                                if (scroller != null) {
                                    scroller.setDuration(100);
                                }

                                final int currentItem = viewPager.getCurrentItem();

                                // e.g. 3 images: releasing on page 2 or the copy at 3 sets
                                // cycleIndex to 0, so the next tick comes after 550 ms and goes to
                                // page 0.
                                if (currentItem >= (imageCount - 1)) {
                                    resetSlide = true;
                                    delayMillis = 100;
                                    cycleIndex = 0;
                                }

                                startSlideshow(viewPager);
                            }
                        }
                        return false;
                    }
                });

            } else {
                // In manual mode the page-change listener is set once here; in auto mode each
                // slide tick sets it.
                viewPager.setAdapter(pagerAdapter);
                // ページ切替イベント通知のリスナー登録
                viewPager.setOnPageChangeListener(pageChangeListener);
            }
            viewPager.setVisibility( View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * ユーザー画像指定
     */
    ImageView uploadView;
    /**
     * Default upload image; it is also the Glide placeholder and the image restored when a saved
     * photo is removed.
     */
    Bitmap uploadBitmap;
    /**
     * Adds a tappable photo box to the top frame: a tap opens an image picker, a long press offers
     * to remove the saved photo.
     */
    private void setupUploadImage(){

        // 解像度に応じた配置調整
        float dim = activity.getUnitRatio() * activity.getScaleFactor();

        FrameLayout frameLayout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_frame);

        // 解像度に応じた配置調整 標準画像
        int frameWidth = (int) activity.getScreenWidth();
        // The frame is screen width by 500 units, e.g. 250 px at unitSize 0.5.
        int frameHeight = (int)(500 * dim);

        frameLayout1.setLayoutParams(new FrameLayout.LayoutParams(frameWidth, frameHeight));

        uploadBitmap = AssetBitmapLoader.load(
                new File(AppPreferences.getInstance(activity.getApplicationContext()).getImagePath()+"zuttoride/home_upload.png").getAbsolutePath());

        if (activity.getScaleFactor() != 1.0f) {
            uploadBitmap = BitmapScaler.resize(uploadBitmap, activity.getScreenWidth(), uploadBitmap.getHeight() * activity.getScaleFactor());
        }

        uploadView = new ImageView(getActivity());
        uploadView.setImageBitmap(uploadBitmap);
        uploadView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String uploadImagePath = AppPreferences.getInstance(getContext()).getUploadImagePath();

        // 保存済みの画像があれば読み込む
        if (uploadImagePath != null && !uploadImagePath.equals("")) {
            // A saved photo path is loaded by Glide and center-cropped over the default image,
            // which shows until the load finishes.
            com.bumptech.glide.Glide.with(getContext())
                    .load(uploadImagePath)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .placeholder(new BitmapDrawable(getContext().getResources(), uploadBitmap))
                    .into(uploadView);
        }

        // The box keeps the default image's size, so a picked photo is cropped into the same area.
        FrameLayout.LayoutParams forview = new FrameLayout.LayoutParams(uploadBitmap.getWidth(), uploadBitmap.getHeight());
        uploadView.setLayoutParams(forview);

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser offers a document picker plus a gallery pick as an extra choice;
                // both return under request code 1.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // どのデータを取得するかを決める
                intent.setType("image/*");

                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                //複数のアプリから選べるようにする
                Intent galleryIntent = Intent.createChooser(intent, "Select Image");
                galleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                startActivityForResult(galleryIntent, 1);

            }
        });

        uploadView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // Only a saved photo can be removed; confirming restores the default image and
                // clears the saved path.
                if (!AppPreferences.getInstance(getContext()).getUploadImagePath().equals("")) {
                    String title	= resources.getString(R.string.dialog_confirm_title);
                    String message	= resources.getString(R.string.dialog_confirm_delete);
                    String yes		= resources.getString(R.string.dialog_button_yes);
                    String no		= resources.getString(R.string.dialog_button_cancel);

                    new AlertDialog.Builder(TopFragment.this.getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    uploadView.setImageBitmap(uploadBitmap);
                                    AppPreferences.getInstance(getActivity()).setUploadImagePath("");
                                }
                            })
                            .setNegativeButton(no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show()
                            .setCancelable(false);
                }

                return false;
            }
        });

        frameLayout1.addView(uploadView);
    }

    /**
     * 画像数に応じたページコントロールを表示する
     */
    private void setupPageControl() {

        LinearLayout layout1 = ((ScrollView)rootView.findViewById(R.id.scrollView1)).findViewById(R.id.top_image_frame);

        pageControl = new PageControl(getActivity());
        pageControl.setOnPageControlListener(this);

        // 全ページを設定
        int imageBitmapSize =  RootActivityImpl.appInfo.getSlideItems().size();
        for(int i = 0; i < imageBitmapSize; i++) {
            pageControl.addPage();
        }

        LinearLayout.LayoutParams pageControlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pageControlParams.gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        pageControl.setLayoutParams(pageControlParams);

        layout1.addView(pageControl);
    }

    /**
     * WebView表示URL変更し、再読み込み
     */
    public void refreshWebPage(){
        if(webView == null) {
            return;
        }
        if(defaultUrl != null){
            this.pageUrl = defaultUrl;
        }
        loadWebPage();
    }

    /**
     * Empty URL: nothing loads. Register URL: loaded with client id and secret headers.
     * Store-token case: loaded with the store token header. Otherwise the member number may be
     * appended before a plain load.
     */
    private void loadWebPage(){

        // URLが用意されていない・空
        if (pageUrl == null || pageUrl.equals("")) {

        } else if (pageUrl.equals(RootActivityImpl.appInfo.getRegisterUrl())) {

            // クライアント認証ヘッダ付きで読み込む
            String xPalletClientId = RootActivityImpl.appInfo.getClientId();
            String xPalletClientSecret = RootActivityImpl.appInfo.getClientSecret();

            Map<String, String> headerValues = new HashMap<>();
            headerValues.put("X-Pallet-Client-Id", xPalletClientId);
            headerValues.put("X-Pallet-Client-Secret", xPalletClientSecret);

            // 読み込み
            webView.loadUrl(pageUrl, headerValues);

        } else if (RootActivityImpl.appInfo.useStoreToken() && needsMemberId){

            // Tokenをヘッダーに付与
            String token = AppPreferences.getInstance(getContext()).getStoreToken(activity.storeId);
            Map<String, String> headerValues = new HashMap<>();
            headerValues.put("X-BizPalletStore-Token", token);

            if (token == "") {
                appendMemberId();
            }

            webView.loadUrl(pageUrl, headerValues);
        } else {

            String memberNo;

            // With an empty member number the keyword rule in appendMemberId decides; otherwise
            // "&members=" plus the seven-digit number is added once, e.g. "42" becomes
            // "&members=0000042".
            if (activity.appendMemberNo) {
                if(RootActivityImpl.memberInfo.getMemberNo().equals("")) {
                    appendMemberId();
                } else {
                    memberNo = String.format("%1$07d", Integer.valueOf(RootActivityImpl.memberInfo.getMemberNo()));

                    if (!pageUrl.contains("&members")) {
                        pageUrl = pageUrl + "&members=" + memberNo;
                    }
                }
            }

            webView.loadUrl(pageUrl);
        }

    }

    /************************************************************
     ** ホームページコントローラ
     ************************************************************/

    /**
     * フッターのWeb操作ボタンのリスナー設定
     */
    private void setFooterListeners(){
        if (webView == null) {
            return;
        }

        ImageButton btn1 = rootView.findViewById(R.id.top_footer_Button1);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });

        ImageButton btn2 = rootView.findViewById(R.id.top_footer_Button2);

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        ImageButton btn3 = rootView.findViewById(R.id.top_footer_Button3);

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page now shown in the web view in an external app.
                Uri uri = Uri.parse(webView.getUrl());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browserIntent);
            }
        });

        ImageButton btn4 = rootView.findViewById(R.id.top_footer_Button4);

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }



    /* スライドショー開始 */
    public void startSlideshow(final ViewPager pager) {

        slideRunnable = new Runnable() {
            @Override
            public void run() {
                slideRunning = true;
                final int currentItem = pager.getCurrentItem();

                cycleLimit = imageCount + 1;

                // With two images there is no copy page: cycleIndex runs 0, 1, 0, 1 with 500 ms
                // animations, resetting when it reaches 2.
                if (imageCount == 2) {
                    if (cycleIndex == imageCount) {
                        cycleIndex = 0;
                    }

                    if (scroller != null) {
                        scroller.setDuration(500);
                    }

                    pager.setCurrentItem(cycleIndex++, true);
                    pager.setOnPageChangeListener(pageChangeListener);
                } else {

                    // ユーザーがページをめくった場合は現在位置から再開
                    if ((currentItem > cycleIndex && currentItem != cycleLimit - 1) || (currentItem < cycleIndex - 1)) {
                        cycleIndex = currentItem + 1;
                    }

                    // On the copy page the move to page 0 runs with zero duration, so the jump
                    // back is not seen.
                    if (currentItem == cycleLimit - 1) {
                        scroller.setDuration(0);
                    } else {
                        scroller.setDuration(500);
                    }

                    pager.setCurrentItem(cycleIndex, true);
                    pager.setOnPageChangeListener(pageChangeListener);

                    // e.g. 3 images (cycleLimit 4): ticks move to 1, 2, then the copy at 3;
                    // cycleIndex then wraps to 0, and the next tick, 550 ms later, jumps instantly
                    // from 3 to page 0.
                    if (++cycleIndex >= cycleLimit) {
                        // 先頭へ即時に戻す
                        scroller.setDuration(0);

                        cycleIndex = 0;
                    }
                }
                startSlideshow(pager);
            }
        };
        // The first tick of each round waits 550 ms; later ticks wait the activity's slide
        // interval.
        delayMillis = cycleIndex == 0 ? 550 : activity.slideInterval;

        handler.postDelayed(slideRunnable, delayMillis);
    }

    /* スライダーショー停止 */
    public void stopSlideshow() {
        // Clears every pending message on this handler, which here is only slide ticks;
        // slideRunning stays as it is.
        handler.removeCallbacksAndMessages(null);
    }

    //==============================================================
    // スレッド処理
    //==============================================================

    @Override
    public void run() {

        try {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the fragment has been detached or has no activity by the time the post
                    // runs, nothing is built.
                    if (isDetached() || getActivity() == null) {
                        return;
                    }

                    // setFooterListeners needs the web view that setupTopLayout may create, and
                    // the loading indicator is cleared only after both.
                    setupTopLayout();
                    setFooterListeners();
                    activity.setLoading(false);

                    if (activity.permissionRequestNeeded) {
                        List<String> paramList
                                = Arrays.asList("1");
                        checkPermissions(getActivity(), paramList);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * 対象URLに会員番号のパラメータを付与する
     */
    public void appendMemberId() {
        keywordA = RootActivityImpl.appSettings.getMemberKeyword1();
        keywordB = RootActivityImpl.appSettings.getMemberKeyword2();
        keywordC = RootActivityImpl.appSettings.getMemberKeyword3();

        if (pageUrl.contains(keywordA) || pageUrl.contains(keywordB) || pageUrl.contains(keywordC) ) {
            needsMemberParam = true;
            String memberNo = String.format("%1$07d", Integer.valueOf(RootActivityImpl.memberInfo.getMemberNo()));

            // "page?a=1" becomes "page?a=1&members=0000042" and "page" becomes
            // "page?members=0000042"; a URL that already has the parameter is left as it is.
            if (pageUrl.contains("?") && !pageUrl.contains("?members") && !pageUrl.contains("&members")) {
                pageUrl = pageUrl + "&members=" + memberNo;

            } else if (!pageUrl.contains("?") && !pageUrl.contains("?members")){
                pageUrl = pageUrl + "?members=" + memberNo;

            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, which
     * is mapped to false.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = activity.getPackageManager();
        boolean installed = false;

        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }

        if (appInfo != null) {
            installed = true;
        } else {
            installed = false;
        }

        return installed;
    }

    // メニューボタン
    private MenuEntry menuButton1;
    /**
     * Default mode uses all five fixed buttons; member-service mode uses only 2, 4 and 5, plus
     * serviceButton and memberButton; job-menu mode uses the arbeit, shain and night buttons.
     */
    private MenuEntry menuButton2;
    private MenuEntry menuButton3;
    private MenuEntry menuButton4;
    private MenuEntry menuButton5;
    private MenuEntry arbeitButton;
    private MenuEntry nightButton;
    private MenuEntry shainButton;
    private MenuEntry serviceButton;
    private MenuEntry memberButton;
}
