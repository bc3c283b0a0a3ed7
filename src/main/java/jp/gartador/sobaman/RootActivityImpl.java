package jp.gartador.sobaman;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.MessageRepository;
import app.api.RetentionApi;
import app.drawer.MenuEntry;
import app.fragment.GuideFragment;
import app.drawer.NavigationDrawerView;
import app.model.AppConfig;
import app.model.AppInfo;
import app.model.AppSettings;
import app.model.CartStoreManager;
import app.model.FeatureFlags;
import app.model.FavoriteManager;
import app.model.FuturePayUser;
import app.model.HomeSettings;
import app.model.LoginState;
import app.model.MemberInfo;
import app.model.MemberSettings;
import app.model.MemberType;
import app.model.MenuState;
import app.model.ScanHelper;
import app.model.StampCountInfo;
import app.model.StampInfoSource;
import app.model.StampRecordList;
import app.model.SettingResponse;
import app.model.ShopCategoryParser;
import app.model.SubscriptionManager;
import app.model.UserProfile;
import app.model.WebConfig;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.beacon.service.iBeaconService;
import jp.gartador.sobaman.beacon.service.iBeaconServiceCallback;
import jp.gartador.sobaman.beacon.service.iBeaconServiceInterface;
import app.model.PointInfo;
import http.HttpRequest;
import model.ReserveInfo;
import org.json.JSONObject;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.fragment.FooterFragment;
import jp.gartador.sobaman.fragment.NavigationController;
import jp.gartador.sobaman.fragment.NavigationFragment;
import jp.gartador.sobaman.fragment.StampFragment;
import jp.gartador.sobaman.fragment.PointDetailFragment;
import jp.gartador.sobaman.fragment.PointFragment;
import jp.gartador.sobaman.fragment.ReserveFragment;
import jp.gartador.sobaman.fragment.SettingDetailFragment;
import jp.gartador.sobaman.fragment.SettingFragment;
import jp.gartador.sobaman.fragment.SettingTableFragment;
import jp.gartador.sobaman.fragment.TopFragment;
import jp.gartador.sobaman.omiseapp.OmiseAppApplication;
import jp.gartador.sobaman.fragment.WebFragment;
import jp.gartador.sobaman.fragment.codescanner.BarcodeCameraFragment;
import jp.gartador.sobaman.fragment.codescanner.QRCodeCameraFragment;
import jp.gartador.sobaman.fragment.user.AccountCompleteFragment;
import jp.gartador.sobaman.fragment.user.UserAccountDeleteFragment;
import jp.gartador.sobaman.fragment.user.UserFavoriteShopFragment;
import jp.gartador.sobaman.fragment.user.UserInfoEditFragment;
import jp.gartador.sobaman.fragment.user.UserRegisterFavoriteShopFragment;
import jp.gartador.sobaman.omiseapp.viewmodel.PaymentViewModel;
import app.model.FavoriteShopManager;
import app.model.ShopCategoryList;
import app.model.ShopCategoryParser;
import app.model.UserStore;
import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import app.fragment.EditShopFragment;
import app.maintenance.MyCarMaintenanceHistoryFragment;
import app.model.AppItem;
import app.model.FavoriteManager;
import app.model.ShopAppList;
import app.model.ShopEntry;
import app.session.ShopDatabase;
import app.session.ShopDatabase2;
import http.HttpRequest;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.fragment.ShopListFragment;
import rennenia.map.RenneNiaMapFragment;
import jp.gartador.sobaman.fragment.SnsLoginFragment;
import sns.FacebookLoginFragment;
import sns.TwitterSender;

/**
 * The launcher activity: the header, the screen container with the drawer menu beside it, and the
 * footer tab bar. Every screen asks it, by name, to open another screen ("move_*") or to act; its
 * dispatcher is onFragmentAction.
 */
public class RootActivityImpl extends FragmentActivity implements AbstractCommonFragment.CommonFragmentCallback {

	/** The app whose settings are in use; it scopes the stored preferences. */
	public String appId = "";
	public String container_app_id = "";
	public String storeId = "";

	/** The header, under the names the screens use for it. */
	public NavigationController navigationController;
	public NavigationFragment navigationFragment;
	public NavigationFragment headerFragment;
	public NavigationFragment headerBar;
	public NavigationFragment menuFragment;
	public NavigationFragment mainFragment;
	public NavigationFragment cartFragment;
	public NavigationFragment navigationMenu;
	public NavigationFragment sideMenu;
	public NavigationFragment tabMenuFragment;

	/** The footer tab bar, under the names the screens use for it. */
	public FooterFragment footerController;
	public FooterFragment detailFragment;
	public FooterFragment fragmentDetail;
	public FooterFragment rootBase;

	/** The footer slots, each "KEY,flag" (e.g. "HOME,"), as the server's settings give them. */
	public String menuUrl = "";
	public String cartUrl = "";
	public String orderUrl = "";
	public String helpUrl = "";
	public String contactUrl = "";

	// ---- Drawer menu (NavigationDrawerView) ----

	/**
	 * More menu slots of the drawer, each a menu item "KEY,flag" (e.g. "NEWS,true"), or
	 * "WEB,title,url,flag", despite their names; a "false" flag hides the item.
	 */
	public String storeName = "";
	public String storeType = "";
	public String iconUrl = "";
	public String logoUrl = "";
	public String splashUrl = "";
	public String pendingAction = "";
	public String langCode = "";
	public String lastPayload = "";
	public String customerName = "";
	public String deviceToken = "";
	public String requestTitle = "";
	public String premiumExtraItem = "";
	public String premiumLastItem = "";

	/** Which menu the drawer lists (see NavigationDrawerView.buildMenuItems). */
	public boolean memberModeEnabled;
	public boolean useMeacaItem;
	public boolean isGuestUser;
	public boolean isPremiumApp;
	public boolean hasDefaultStore;
	public boolean hasNotice;
	public boolean isListShopMode;
	public boolean isDetailMode;
	public boolean isInsideMenu;
	public boolean isGnoteApp;
	public boolean isLogoutGnoteApp;
	public boolean showMemberItem;
	/** The app's flavour: "omiseapp" (hasPendingA or isMobileOverride) or "ofurosearch" (hasMaintenance). */
	public boolean hasPendingA;
	public boolean isMobileOverride;
	public boolean hasMaintenance;

	/** The server's settings and data the drawer reads; appSettings2, cartStore3 are the same objects. */
	public static AppSettings appSettings = new AppSettings();
	public static AppSettings appSettings2 = appSettings;
	public static MenuState menuState2 = new MenuState();
	public static MemberInfo memberInfo = new MemberInfo();
	/** The same member, as the point and login code name it. */
	public static MemberInfo memberSession = memberInfo;
	public static MemberType memberType2 = new MemberType();
	public static WebConfig webConfig = new WebConfig();
	public static CartStoreManager cartStore = new CartStoreManager();
	public static CartStoreManager cartStore3 = cartStore;
	/** The drawer's background below its rows: "r,g,b" and opacity (0 to 1). */
	public static String bgColorMenu = "51,51,51";
	public static String bgOpacityMenu = "0.95";

	NavigationDrawerView navigationDrawerView;

	/** Lists the menu in the drawer from the current slots; a row tap closes it and opens the row's entry. */
	private void setupDrawer() {
		if (navigationDrawerView != null) {
			navigationDrawerView.release();
		}
		drawerMenu.removeAllViews();
		navigationDrawerView = new NavigationDrawerView(this);
		navigationDrawerView.setOnClickListener(v -> {
			closeDrawer();
			navigateTo("NavigationDrawerView", (MenuEntry) v);
		});
		navigationDrawerView.addDrawerViews(drawerMenu);
		navigationDrawerView.refreshBadges();
	}

	@Override
	protected void onDestroy() {
		if (navigationDrawerView != null) {
			navigationDrawerView.release();
			navigationDrawerView = null;
		}
		unregisterReceiver(tokenReceiver);
		super.onDestroy();
	}

	// ---- Guide (GuideFragment) and other screens' shell members ----

	/** Lets the guide's indicator also switch its skip/start button. */
	public boolean guideButtonEnabled;
	/** Retries left for the screen's server call; each screen sets its own on resume. */
	public int callRetryCount;

	/**
	 * Screens call this as they resume, to end a pending move; the activity keeps no pending move,
	 * so there is nothing to clear.
	 */
	public void clearPendingFlag() {
	}

	/** Shows or hides the loading spinner over the screens. */
	public void showLoadingDialog(boolean show) {
		findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The screen height in pixels (the guide's page height). */
	public float getScreenDensity() {
		return getScreenHeight();
	}

	/** Holds the screen container and the drawer menu; it sits below the header while that shows. */
	View drawerLayout;
	LinearLayout drawerMenu;

	// ---- Home screen (TopFragment) ----

	/**
	 * The server's settings the home screen shows (with appSettings and memberInfo above); the
	 * server (here: tests) fills them. menuState is the same object as menuState2.
	 */
	public static AppInfo appInfo = new AppInfo();
	public static MenuState menuState = menuState2;
	public static HomeSettings homeSettings = new HomeSettings();
	public static SubscriptionManager subscriptionManager = new SubscriptionManager();
	public static LoginState loginState = new LoginState();
	/** Whether the pending push messages were checked; the home screen resets it when it goes. */
	public static boolean checkDone;

	/** The five home buttons, each a menu item string ("COUPON,", "NEWS,", a web item, ...). */
	public String topButton1 = "";
	public String topButton2 = "";
	public String topButton3 = "";
	public String topButton4 = "";
	public String topButton5 = "";
	/** The job menu's pages (part-time, full-time, night work). */
	public String arbeitUrl = "";
	public String shainUrl = "";
	public String nightUrl = "";
	/** Home layouts: the job menu, the member-service menu, or else the five buttons. */
	public boolean jobMenuMode;
	public boolean memberServiceMode;
	/** The slideshow turns by itself every slideInterval ms. */
	public boolean autoSlideEnabled = true;
	public int slideInterval = 3000;
	public boolean actionBarVisible = true;
	/** The home screen shows its web view in place of the top image and buttons. */
	public boolean headerFooterStyle;
	public boolean footerMenuVisible = true;
	public boolean rightNavigationEnabled = true;
	public boolean rightNavigationHidden;
	/** The home web page gets the member number as "&members=". */
	public boolean appendMemberNo;
	/** The home screen shows the in-app messages once it is built. */
	public boolean permissionRequestNeeded;
	public boolean firstLaunchPending;
	/** Where the user is: the home screen shows, a detail or popup shows, the header only. */
	public boolean topShown;
	public boolean detailShown;
	public boolean popupShown;
	public boolean navigationOnly;
	public int navigationDepth;
	private final AnalyticsTracker tracker = new AnalyticsTracker();

	/** Shows the app's name in the header. */
	public void updateTitle() {
		if (navigationController != null) {
			navigationController.setTitle(getString(R.string.app_name));
		}
	}

	/** Returns the shell to its plain state for the home screen: the drawer menu closed. */
	public void resetScreen() {
		closeDrawer();
	}

	/** The first-launch screens (user info entry) are not in the build yet. */
	public void startFirstLaunch() {
		firstLaunchPending = false;
	}

	public void setActionBarVisible(boolean visible) {
		setNavigationVisible(visible);
	}

	public void setLoading(boolean loading) {
		showLoadingDialog(loading);
	}

	public AnalyticsTracker getTracker() {
		return tracker;
	}

	// ---- end of home screen ----

	private float screenWidth;
	private float screenHeight;
	private float density;
	private float scaleRatio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
		// The art is laid out for a screen 320dp wide.
		scaleRatio = screenWidth / (320f * density);
		scale = getDensity();
		fontDensity = metrics.scaledDensity;

		container_app_id = AppConfig.getInstance().getContainerAppId();
		appId = container_app_id;
		storeId = appId;
		setupDirectories(storeId, "");
		initShopStores();

		drawerLayout = findViewById(R.id.drawer_layout);
		drawerMenu = findViewById(R.id.drawer_menu);
		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			fm.beginTransaction()
					.add(R.id.header, new NavigationController(), "NavigationFragment")
					.add(R.id.footer, new FooterFragment(), "FooterFragment")
					.commitNow();
		}
		navigationController = (NavigationController) fm.findFragmentByTag("NavigationFragment");
		navigationFragment = headerFragment = headerBar = menuFragment = mainFragment = cartFragment
				= navigationMenu = sideMenu = tabMenuFragment = navigationController;
		footerController = detailFragment = fragmentDetail = rootBase = (FooterFragment) fm.findFragmentByTag("FooterFragment");

		syncMessages();
		if (savedInstanceState == null) {
			// The home screen is the first screen, under all others.
			showScreen(new TopFragment(), "move_home", false);
			selectFooterTab("HOME,", null);
		}

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				if (!closeDrawer() && !goBackInWeb()) {
					goBack();
				}
			}
		});
		startPush(savedInstanceState == null);
	}

	/**
	 * Fetches the in-app messages into the database off the main thread. Without a reachable server
	 * (no config here) the fetch fails and the stored messages stay as they are.
	 */
	private void syncMessages() {
		String userId = AppPreferences.getInstance(this).getUserId(appId);
		new Thread(() -> {
			try {
				MessageRepository.INSTANCE.syncMessages(this, appId, userId);
			} catch (Exception e) {
				android.util.Log.w("RootActivityImpl", "messages not fetched", e);
			}
		}).start();
	}

	/** Shows the stored in-app message of the first matching trigger over the screen. */
	public void showInAppMessage(List<String> triggers) {
		new Thread(() -> {
			if (OmiseAppApplication.Companion.database().messageDao().findByTriggers(triggers) != null) {
				runOnUiThread(new ShowMessageDialogTask(this, triggers));
			}
		}).start();
	}

	/**
	 * Points the image folders at this store's download folder under the app's files; images
	 * missing there come from the bundled assets.
	 */
	public void setupDirectories(String storeId, String dir) {
		AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
		String files = getFilesDir().getAbsolutePath() + "/";
		prefs.setUrlCommonCommon(files + "common/");
		prefs.setUrlCommon(files + (dir == null || dir.isEmpty() ? "store" + storeId : dir) + "/");
	}

	/** The dispatcher: opens the screen of a move name, or runs the named action. */
	@Override
	public void onFragmentAction(String sender, String name, Object arg) {
		if (name == null) {
			return;
		}
		if (name.equals("move_category") && arg instanceof Bundle && !((Bundle) arg).containsKey("CATEGORY_ID")) {
			((Bundle) arg).putInt("CATEGORY_ID", -1); // no category: the favourite shops
		}
		if (name.equals("move_news_detail") && arg instanceof Bundle && !isKnownNews(((Bundle) arg).getInt("NEWS_ID"))) {
			name = "move_news"; // a news id in neither list: the news list in its place
			arg = null;
		}
		Fragment screen = newScreen(name);
		if (screen != null) {
			screen.setArguments(arg instanceof Bundle ? (Bundle) arg : null);
			showScreen(screen, name, true);
			return;
		}
		switch (name) {
		case "page_back":
			goBack();
			break;
		case "navigation_left":
		case "navigation_right":
			onHeaderButton(arg instanceof Integer ? (Integer) arg : -1);
			break;
		case "move_returns_result_qrcode_to_fragment_web":
		case "move_returns_result_barcode_to_fragment_web":
			returnScanResult((Bundle) arg);
			break;
		case "open_file":
		case "choose_file":
			webFileAction = name;
			webFilePicker.launch("*/*");
			break;
		case "open_news":
			openNews(((Bundle) arg).getInt("NEWS_ID"));
			break;
		case "news_unread_update":
			updateUnreadNews(((Bundle) arg).getInt("NEWS_ID"));
			break;
		case "update_unread_timeline":
			sendTrueFlag("timeline");
			break;
		case "timeline_detail_magnify":
			showMagnified((android.graphics.drawable.Drawable) arg);
			break;
		case "open_nfc_dialog":
			if (stampFragment != null) {
				stampFragment.removeNfcDialog();
			}
			break;
		case "nfc_stamp":
		case "qrcode_stamp":
		case "nec_stamp_add":
			apiClient.sendRequest("STAMP_ADD_REQUEST", this, arg instanceof Bundle ? (Bundle) arg : null, null);
			break;
		case "complete_stamp":
			callInProgress = true;
			apiClient.sendRequest("STAMP_COUPON_REQUEST", this, null, null);
			showStampComplete();
			break;
		case "GET_POINT_REQUEST_START":
			loginPoint((Bundle) arg);
			break;
		case "GET_POINT":
			requestPoint(AppConfig.getInstance().getUrlGetPoint(), "GET", new LinkedHashMap<>(), null);
			break;
		case "reserve_add":
			addReserve((Bundle) arg);
			break;
		case "move_faq":
		case "move_howto":
		case "update_name":
		case "update_mail_address":
		case "update_gender":
		case "update_work":
		case "update_age":
		case "update_attr1":
		case "update_attr2":
		case "PUBLISH_UPDATE":
		case "setting_img_get":
		case "setting_img_regist":
			onSettingAction(name, arg);
			break;
		case "FAVORITE_CHANGE":
			changeFavorite((Bundle) arg);
			break;
		case "move_introduce":
			showShareDialog(arg instanceof Bundle ? (Bundle) arg : new Bundle());
			break;
		default:
			break;
		}
	}

	// ---- Menu entries (drawer rows, footer tabs, home buttons, message buttons) ----

	/** Opens a menu entry's move: its web page as "move_web" with MOVE_URL, the drawer, or its screen. */
	@Override
	public void navigateTo(String sender, MenuEntry entry) {
		if (entry == null || entry.moveMode == MenuEntry.MoveMode.MOVE_NONE) {
			return;
		}
		if (entry.moveMode == MenuEntry.MoveMode.MOVE_DRAWER) {
			onHeaderButton(0);
			return;
		}
		Bundle args = null;
		if (entry.moveMode == MenuEntry.MoveMode.MOVE_WEB) {
			args = new Bundle();
			args.putString("MOVE_URL", entry.url);
		}
		onFragmentAction(sender, entry.moveMode.getMoveName(), args);
	}

	private boolean isKnownNews(int newsId) {
		List<app.model.NewsData.NewsItem> items = new ArrayList<>(newsManager.getNewsList());
		items.addAll(newsManager.getFlashNewsList());
		for (app.model.NewsData.NewsItem item : items) {
			if (item.getNewsId() == newsId) {
				return true;
			}
		}
		return false;
	}

	/** The screen a move name opens, or null for a name that opens none. */
	private Fragment newScreen(String name) {
		switch (name) {
		case "move_home":
			return new TopFragment();
		case "move_introduction_guide":
		case "move_guide":
			return new GuideFragment();
		case "move_web":
			return new WebFragment();
		case "move_qrcode":
			return new QRCodeCameraFragment();
		case "move_barcode":
			return new BarcodeCameraFragment();
		case "move_news":
			return new jp.gartador.sobaman.fragment.NewsFragment();
		case "move_news_detail":
			return new jp.gartador.sobaman.fragment.NewsDetailFragment();
		case "move_timeline":
			return new jp.gartador.sobaman.fragment.TimelineDetailFragment();
		case "move_stamp":
			stampFragment = new StampFragment();
			return stampFragment;
		case "move_point":
		case "move_member_barcode":
			return new PointFragment();
		case "move_point_detail":
			return new PointDetailFragment();
		case "move_reserve":
			return new ReserveFragment();
		case "move_setting":
			return cropFragment = new SettingFragment();
		case "move_setting_detail":
			return new SettingDetailFragment();
		case "move_user_account_delete":
			return new UserAccountDeleteFragment();
		case "move_user_register_favorite_shop":
			return new UserRegisterFavoriteShopFragment();
		case "move_account_complete":
			return new AccountCompleteFragment();
		case "move_user_favorite_shop":
			return new UserFavoriteShopFragment();
		case "move_user_info_edit":
			return new UserInfoEditFragment();
		case "move_category":
			return new ShopListFragment();
		case "move_edit_shop":
			loadInstalledShops();
			return shopEditHelper = new EditShopFragment();
		case "move_renne_nia_map":
			refreshLocation();
			cartRepository.loadShopsNearby(currentLatitude, currentLongitude, "", null);
			return new RenneNiaMapFragment();
		case "move_mycar_maintenance_history":
			return new MyCarMaintenanceHistoryFragment();
		case "move_facebook_login":
			return new FacebookLoginFragment();
		default:
			return null;
		}
	}

	private void showScreen(Fragment screen, String name, boolean keepPrevious) {
		closeDrawer();
		androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, screen, name);
		if (keepPrevious) {
			transaction.addToBackStack(name);
		}
		transaction.commit();
	}

	/** A header button's action type: 0 opens or closes the drawer menu, 1 goes back. */
	private void onHeaderButton(int type) {
		if (type == 0) {
			if (drawerMenu.getVisibility() != View.VISIBLE) {
				setupDrawer();
			}
			drawerMenu.setVisibility(drawerMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (type == 1) {
			goBack();
		}
	}

	private boolean closeDrawer() {
		if (drawerMenu != null && drawerMenu.getVisibility() == View.VISIBLE) {
			drawerMenu.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/** Back: closes the drawer menu, else returns to the previous screen, else leaves the app. */
	public void goBack() {
		if (closeDrawer()) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}

	/** Shows or hides the header; the screens move up into its place while it is hidden. */
	public void setNavigationVisible(boolean visible) {
		new HeaderLayoutUpdater(this, visible).run();
	}

	public void loadDataInBackground(boolean visible) {
		setNavigationVisible(visible);
	}

	public void setFooterVisible(boolean visible) {
		findViewById(R.id.footer).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setFragmentVisible(boolean visible) {
		setFooterVisible(visible);
	}

	/** Highlights the footer tab of the key ("HOME,", "STAMP,", ...). */
	public void selectFooterTab(String key, Object unused) {
		if (footerController != null) {
			footerController.select(key);
		}
	}

	public void showNavigationFooter(String key, Object unused) {
		selectFooterTab(key, unused);
	}

	public String[] getFooterSlots() {
		return new String[] {menuUrl, cartUrl, orderUrl, helpUrl, contactUrl};
	}

	/** Screen width in pixels. */
	public float getScreenWidth() {
		return screenWidth;
	}

	public float getTouchScaleX() {
		return getScreenWidth();
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Screen pixels per pixel of the art, which is drawn for xhdpi (density 2). Times
	 * getScaleFactor() it maps the art's 640-unit width onto the screen's width.
	 */
	public float getDensity() {
		return density / 2;
	}

	public float getZoomLevel() {
		return getDensity();
	}

	public float getDensityScale() {
		return getDensity();
	}

	public float getUnitRatio() {
		return getDensity();
	}

	/** How much wider the screen is than the 320dp the art is laid out for. */
	public float getScaleFactor() {
		return scaleRatio;
	}

	public float getTouchScaleZ() {
		return getScaleFactor();
	}

	public float getScaleRate() {
		return getScaleFactor();
	}

	public float getScale() {
		return getScaleFactor();
	}

	public float getScaleRatio() {
		return getScaleFactor();
	}

	// ---- In-app browser (WebFragment) and code scanners ----

	/** The web screen's settings: the register page's client keys and the store pages. */
	public static AppInfo apiConfig = appInfo;
	/** The app's flavours and modes the web screen and the scanners follow. */
	public boolean isSanaioilApp;
	public boolean isStampMode;
	/** Web pages get the member number as "members". */
	public boolean addMembersParam;
	/** The web page takes the back key itself (IS_OVERRIDE_BACKKEY_EVENT). */
	public boolean overrideBackKey;
	/** The barcode scanner reads a member barcode, else a card number of the configured format or any of three. */
	public boolean memberBarcodeMode;
	public boolean allowMultipleCardFormats;
	/** Request code of the camera permission. */
	public int requestCode = 1001;
	/** Web links holding one of these open in the browser when the settings say so. */
	public List<String> blockedKeywords = new java.util.ArrayList<>();
	public CookieManager cookieManager = CookieManager.getInstance();

	private String webFileAction = "";
	private final ActivityResultLauncher<String> webFilePicker =
			registerForActivityResult(new ActivityResultContracts.GetContent(), this::onWebFileChosen);

	public static boolean hasAllPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public boolean containsBlockedKeyword(String url) {
		for (String keyword : blockedKeywords) {
			if (!keyword.isEmpty() && url.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	public String getMemberId() {
		return memberInfo.getMemberId();
	}

	// ---- News screens (NewsFragment, NewsDetailFragment, TimelineDetailFragment) ----

	/**
	 * The news and the timeline the server sends (here: tests fill them); newsManager is the same
	 * object as newsStore. userStore holds the signed-in user.
	 */
	public static app.model.NewsData newsStore = new app.model.NewsData();
	public static app.model.NewsData newsManager = newsStore;
	public static app.model.TimelineStore timelineStore = new app.model.TimelineStore();
	public static app.model.UserStore userStore = new app.model.UserStore();
	/** The timeline shows its loading spinner; it reloads on return after an entry was removed. */
	public boolean isLoading;
	public boolean isTimelineRemoving;
	/** The timeline's left header action: 2 instead of 9. */
	public boolean navigationFlag;
	public final DataHelper dataHelper = new DataHelper();

	/** Saves pictures to the device's gallery. */
	public class DataHelper {
		public void saveBitmap(android.graphics.Bitmap bitmap) {
			android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.app_name), null);
		}
	}

	// ---- Stamp card (StampFragment), NFC stamp, stamp device, beacons ----

	/** The member's stamp card and its switches from the server (here: tests). */
	public static StampInfoSource stampInfoSource = new StampInfoSource();
	public static StampRecordList stampRecordList = new StampRecordList();
	public static FeatureFlags featureFlags = new FeatureFlags();
	public static StampCountInfo stampCountInfo = new StampCountInfo();

	/** The stamp card last opened; the card-complete overlay starts its new card. */
	public StampFragment stampFragment;
	public final ApiClient apiClient = new ApiClient();
	/** The completed card goes to the member-stamp API in place of complete_stamp. */
	public boolean usesMemberStampApi;
	/** The member number on the stamp sheet: shown, or placed and hidden. */
	public boolean showMobileNumber;
	public boolean hideMobileNumber;
	/** The last stamp's animation or the card-complete overlay is running. */
	public boolean isBusy;
	/** A pull to refresh is loading. */
	public boolean refreshFlag;
	/** The screen's server call may be retried while it shows. */
	public boolean canRetry;
	/** The card-complete request is running. */
	public boolean callInProgress;
	public boolean overlayVisible;
	/** Beacons are on: the activity binds the beacon service and gets its beacons. */
	public boolean isBeaconEnabled;
	/** The display's font density (scaled density); the stamp card divides its sp sizes by it. */
	public float fontDensity = 1;

	// ---- Point card and reservations (PointFragment, PointDetailFragment, ReserveFragment) ----

	/** The point card from the server's point API; its resultCode is null while a request runs. */
	public static PointInfo pointInfo = new PointInfo();
	/** The member's reservations from the server's reservation list. */
	public static ReserveInfo dataStore = new ReserveInfo();
	/** The member barcode is drawn as EAN-13 whatever its type (the point and point detail names). */
	public boolean useEan13Barcode;
	public boolean forceEan13;
	/** Pages of the point screens' buttons: new member, about the card, the point history. */
	public String newUserUrl = "";
	public String cardExpiry = "";
	public String cardNumber = "";

	// ---- Settings screens (SettingFragment, SettingTableFragment, SettingDetailFragment, DatePickerFragment) ----

	/** The server's settings of the settings screen, its shops and the member's favourites; the server (here: tests) fills them. */
	public static MemberSettings memberSettings = new MemberSettings();
	public static ShopCategoryParser shopListStore = new ShopCategoryParser();
	public static FavoriteManager adStore = new FavoriteManager();

	/** The server's switches for the settings screen's parts. */
	public boolean localeRestricted;
	public boolean settingHeaderEnabled;
	public boolean profileIconEnabled;
	public boolean noteEnabled;
	public boolean attributeEnabled;
	public boolean attributeInputEnabled;
	public boolean favoriteEnabled;
	public boolean ruleEnabled;
	public boolean commonReady;
	/** The FAQ page guests get. */
	public String feedUrl = "";
	/** Screen pixels per pixel of the art (getDensity()); text and row sizes are divided by it. */
	public float scale = 1;

	/** The settings screen last opened: it shows a birthday picked in DatePickerFragment and takes a picked image. */
	public SettingFragment cropFragment;
	/** Take a picked birthday while no settings screen is open, or in the address form (not in the app here). */
	public FuturePayUser futurePayUser = new FuturePayUser();
	public UserProfile addressView;

	public AnalyticsTracker getAnalytics() {
		return getTracker();
	}

	public boolean isValidEmail(String mail) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}

	public void showAlertDialog(String title, String message, String button) {
		BitmapScaler.showMessageDialog(this, title, message, button);
	}

	/** Called as the web screen shows (false) and goes (true); its purpose is unknown. */
	public void setFullScreen(boolean fullScreen) {
	}

	/** The page's file input of the sanaioil app: it gets the picked file's path ("choose_file"). */
	public void showFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
		WebFragment.filePathCallback = paths -> {
			Uri[] uris = new Uri[paths.length];
			for (int i = 0; i < paths.length; i++) {
				uris[i] = Uri.fromFile(new File(paths[i]));
			}
			callback.onReceiveValue(uris);
		};
	}

	private void onWebFileChosen(Uri uri) {
		Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
		if (!(screen instanceof WebFragment)) {
			return;
		}
		if ("choose_file".equals(webFileAction)) {
			((WebFragment) screen).onFilePathChosen(uri == null ? null : BitmapScaler.getPathFromUri(this, uri, getContentResolver()), uri);
		} else if (uri != null) {
			((WebFragment) screen).onFileUriChosen(uri);
		} else if (WebFragment.fileUriCallback != null) {
			WebFragment.fileUriCallback.onReceiveValue(null);
			WebFragment.fileUriCallback = null;
		}
	}

	/** A scanned value for the web page: the page's function gets it when the web screen shows again. */
	private void returnScanResult(Bundle result) {
		String value = result.containsKey("QRCODE_RESULT") ? result.getString("QRCODE_RESULT") : result.getString("BARCODE_RESULT");
		ScanHelper.setPendingScript(ScanHelper.script(result.getString("OMISE_MESSAGE"), value == null ? "" : value));
	}

	/** The back key on a web page goes back in its history first. */
	private boolean goBackInWeb() {
		Fragment screen = getSupportFragmentManager().findFragmentById(R.id.container);
		if (screen instanceof WebFragment && ((WebFragment) screen).canGoBack()) {
			((WebFragment) screen).goBack();
			return true;
		}
		return false;
	}

	/** The text with its web addresses as links. */
	public CharSequence createLinkText(String text) {
		android.text.SpannableString linked = new android.text.SpannableString(text);
		android.text.util.Linkify.addLinks(linked, android.text.util.Linkify.WEB_URLS);
		return linked;
	}

	/**
	 * The member has seen the items of a kind ("news", "timeline", "stamp"): their unread marks
	 * in the drawer's badges go.
	 */
	public void sendTrueFlag(String kind) {
		app.model.CartStore unread = cartStore.getStore(memberInfo.getMemberId());
		if (unread != null) {
			switch (kind) {
			case "news":
				unread.newsIds.clear();
				break;
			case "timeline":
				unread.timelineIds.clear();
				break;
			case "stamp":
				unread.stampIds.clear();
				break;
			default:
				break;
			}
		}
		refreshBadges();
	}

	/** A news item was read: its drawer badge mark goes. */
	private void updateUnreadNews(int newsId) {
		app.model.CartStore unread = cartStore.getStore(memberInfo.getMemberId());
		if (unread != null) {
			unread.newsIds.remove(String.valueOf(newsId));
		}
		refreshBadges();
	}

	private void refreshBadges() {
		if (navigationDrawerView != null) {
			navigationDrawerView.refreshBadges();
		}
	}

	/** An unread news item was opened: it is read now, and the server is told (news read request). */
	private void openNews(int newsId) {
		memberInfo.unreadNews.remove(Integer.valueOf(newsId));
		postToServer(AppConfig.getInstance().getNewsReadRequest(),
				"user_id=" + AppPreferences.getInstance(this).getUserId(appId) + "&news_id=" + newsId, "application/x-www-form-urlencoded");
	}

	/** Reports an item the member opened to the server's unread request, as {"<kind>":{"id":"<id>"}}. */
	public void postNestedJson(String kind, String id) {
		try {
			String json = new org.json.JSONObject().put(kind, new org.json.JSONObject().put("id", id)).toString();
			postToServer(AppConfig.getInstance().getUserUnread(), json, "application/json");
		} catch (org.json.JSONException e) {
			android.util.Log.w("RootActivityImpl", "not reported", e);
		}
	}

	/** Asks the server for the member's data (user request); no parser of its reply is here. */
	public void requestMemberData() {
		postToServer(AppConfig.getInstance().getUserRequest(), "user_id=" + AppPreferences.getInstance(this).getUserId(appId),
				"application/x-www-form-urlencoded");
	}

	/**
	 * Posts the body to the server off the main thread. Without the config (see README) the URL is
	 * empty and the call fails; that is only logged.
	 */
	private void postToServer(String url, String body, String type) {
		new Thread(() -> {
			try {
				ApiClient.post(url, body, type);
			} catch (Exception e) {
				android.util.Log.w("RootActivityImpl", "request to \"" + url + "\" failed", e);
			}
		}).start();
	}

	/** A server action a screen asks for by name, with its values. */
	public void handleRequest(String name, Object unused, Bundle params) {
		onFragmentAction("RootActivityImpl", name, params);
	}

	/** The point login with mail and kana name; its reply is the point card, shown by the point detail. */
	private void loginPoint(Bundle params) {
		Map<String, String> values = new LinkedHashMap<>();
		values.put("mail_address", params.getString("mail_address"));
		values.put("name_kana", params.getString("name_kana"));
		requestPoint(AppConfig.getInstance().getUrlUserLogin(), "POST", values, "move_point_detail");
	}

	/**
	 * Asks the point API off the main thread and parses the reply into pointInfo; "1111" (no
	 * connection to the server) when the call fails. Then opens the move, if any.
	 */
	private void requestPoint(String url, String method, Map<String, String> values, String move) {
		pointInfo.resultCode = null;
		new Thread(() -> {
			try {
				HttpRequest request = new HttpRequest.Builder().setUrl(url).setMethod(method).setParameters(values).build();
				pointInfo.parse(new JSONObject(method.equals("GET") ? request.execute("") : request.send("")));
			} catch (Exception e) {
				android.util.Log.w("RootActivityImpl", "point not fetched", e);
				pointInfo.resultCode = "1111";
			}
			if (move != null) {
				runOnUiThread(() -> onFragmentAction("RootActivityImpl", move, null));
			}
		}).start();
	}

	/** Shows a timeline photo over the screen; a tap closes it. */
	private void showMagnified(android.graphics.drawable.Drawable picture) {
		if (picture == null) {
			return;
		}
		android.app.Dialog dialog = new android.app.Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		android.widget.ImageView view = new android.widget.ImageView(this);
		view.setImageDrawable(picture);
		view.setOnClickListener(v -> dialog.dismiss());
		dialog.setContentView(view);
		dialog.show();
	}

	/** The completed card: a dimmed cover with the complete image over the screens; a tap starts a new card. */
	void showStampComplete() {
		RelativeLayout layout = (RelativeLayout) drawerLayout;
		ImageView cover = new ImageView(this);
		cover.setBackgroundColor(getColor(R.color.stamp_overlay));
		cover.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		ImageView image = new ImageView(this);
		image.setImageBitmap(AssetBitmapLoader.loadBitmap(
				AppPreferences.getInstance(getApplicationContext()).getUrlCommon() + "stamp/stamp_complete.png"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		image.setLayoutParams(params);
		OverlayClickListener listener = new OverlayClickListener(this, layout, cover, image, false, null);
		cover.setOnClickListener(listener);
		image.setOnClickListener(listener);
		layout.addView(cover);
		layout.addView(image);
		overlayVisible = true;
	}

	private iBeaconServiceInterface beaconService;
	private boolean beaconBound;

	private final iBeaconServiceCallback.Stub beaconCallback = new iBeaconServiceCallback.Stub() {
		@Override
		public void onBeaconRanged(final String uuid, final String major, final String minor, final int distance,
				final int serialNo) {
			runOnUiThread(() -> RootActivityImpl.this.onBeaconRanged(uuid, major, minor, distance, serialNo));
		}
	};

	private final ServiceConnection beaconConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			beaconService = iBeaconServiceInterface.ServiceStub.asInterface(binder);
			try {
				beaconService.registerCallback(beaconCallback);
			} catch (RemoteException e) {
				beaconService = null;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			beaconService = null;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (isBeaconEnabled) {
			Intent intent = new Intent(this, iBeaconService.class).setAction(iBeaconServiceInterface.class.getName());
			beaconBound = bindService(intent, beaconConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop() {
		if (beaconBound) {
			if (beaconService != null) {
				try {
					beaconService.unregisterCallback(beaconCallback);
				} catch (RemoteException e) {
				}
				beaconService = null;
			}
			unbindService(beaconConnection);
			beaconBound = false;
		}
		super.onStop();
	}

	/** A beacon in range: asks the server for what the beacon gives. */
	public void onBeaconRanged(String uuid, String major, String minor, int distance, int serialNo) {
		Bundle params = new Bundle();
		params.putString("uuid", uuid);
		params.putString("major", major);
		params.putString("minor", minor);
		apiClient.sendRequest("BEACON_REQUEST", this, params, null);
	}

	/** Sends a reservation's add, change or removal; once the server takes it, the form closes. */
	private void addReserve(Bundle params) {
		Map<String, String> values = new LinkedHashMap<>();
		for (String key : params.keySet()) {
			values.put(key, String.valueOf(params.get(key)));
		}
		new Thread(() -> {
			try {
				new HttpRequest.Builder().setUrl(AppConfig.getInstance().getReserveAddRequest()).setMethod("POST")
						.setParameters(values).build().send("");
				runOnUiThread(this::goBack);
			} catch (Exception e) {
				android.util.Log.w("RootActivityImpl", "reservation not sent", e);
			}
		}).start();
	}

	public void logEvent(String screenName, String event, Bundle params) {
		getTracker().logEvent(screenName, event, params);
	}

	/** The system's image picker (setting_img_get); the picked image goes to the settings screen. */
	private final ActivityResultLauncher<String> settingImagePicker = registerForActivityResult(
			new ActivityResultContracts.GetContent(), this::onSettingImagePicked);

	private void onSettingImagePicked(Uri uri) {
		if (uri == null || cropFragment == null) {
			return;
		}
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			Bitmap image = BitmapFactory.decodeStream(in);
			if (image != null) {
				cropFragment.onImageSelected(image, uri);
			}
		} catch (Exception e) {
			Log.w("RootActivityImpl", "image not read", e);
		}
	}

	/** The settings screens' moves to the FAQ or how-to list (SETTING_ID 0, 1) and their server calls. */
	void onSettingAction(String name, Object arg) {
		Bundle values = arg instanceof Bundle ? (Bundle) arg : new Bundle();
		AppConfig config = AppConfig.getInstance();
		switch (name) {
		case "move_faq":
		case "move_howto":
			values.putInt("SETTING_ID", name.equals("move_faq") ? 0 : 1);
			Fragment table = new SettingTableFragment();
			table.setArguments(values);
			showScreen(table, name, true);
			break;
		case "setting_img_get":
			settingImagePicker.launch("image/*");
			break;
		case "setting_img_regist":
			sendSetting(name, config.getImageRegist(), values, cropFragment == null ? null : cropFragment.getImageUri());
			break;
		default:
			// update_name, update_mail_address (its value under NAME too), update_gender, ..., PUBLISH_UPDATE
			sendSetting(name, config.getUserUpdateRequest(), values, null);
			break;
		}
	}

	// ---- Push messages (MyFirebaseMessagingService, SleepAlertDialogActivity) and SNS share (SnsLoginFragment, sns) ----

	/** The broadcast action with which the push service tells of a new token. */
	public static String broadcastToken = "jp.gartador.sobaman.action.REFRESH_TOKEN";
	/** The push token, as the last broadcast gave it (the service stores it first). */
	public String pushToken = "";
	/** The page shown in place of the screens; the Facebook page clears it when it is left. */
	public Fragment currentFragment;

	private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pushToken = AppPreferences.getInstance(context).getDeviceFcmToken();
		}
	};

	/**
	 * Listens for new push tokens, opens the screen of a push message that started the activity,
	 * and then marks the messages checked: from now on a push message shows its dialog at once.
	 */
	private void startPush(boolean fresh) {
		ContextCompat.registerReceiver(this, tokenReceiver, new IntentFilter(broadcastToken), ContextCompat.RECEIVER_NOT_EXPORTED);
		if (fresh) {
			openPushScreen(getIntent());
		}
		checkDone = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openPushScreen(intent);
	}

	/**
	 * After the push dialog's Open (type "notification_sleep_alert", extra app_id): opens the
	 * screen of the first id stored for the app (news detail, coupon, ticket, timeline; "null" is
	 * none) and reports the opened push notification.
	 */
	private void openPushScreen(Intent intent) {
		if (intent == null || !"notification_sleep_alert".equals(intent.getType())) {
			return;
		}
		String pushAppId = intent.getStringExtra("app_id");
		AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
		String newsId = prefs.getNewsId(pushAppId);
		if (!newsId.equals("null")) {
			try {
				Bundle args = new Bundle();
				args.putInt("NEWS_ID", Integer.parseInt(newsId));
				onFragmentAction("RootActivityImpl", "move_news_detail", args);
			} catch (NumberFormatException e) {
				android.util.Log.w("RootActivityImpl", "news id " + newsId);
			}
		} else if (!prefs.getCouponId(pushAppId).equals("null")) {
			onFragmentAction("RootActivityImpl", "move_coupon", null);
		} else if (!prefs.getTicketId(pushAppId).equals("null")) {
			onFragmentAction("RootActivityImpl", "move_ticket", null);
		} else if (!prefs.getTimelineId(pushAppId).equals("null")) {
			onFragmentAction("RootActivityImpl", "move_timeline", null);
		}
		String notificationId = prefs.getNotificationId(pushAppId);
		if (!notificationId.equals("null")) {
			String userId = prefs.getUserId(pushAppId);
			new Thread(() -> {
				try {
					RetentionApi.INSTANCE.reportPushRetention(this, pushAppId, userId, notificationId);
				} catch (Exception e) {
					android.util.Log.w("RootActivityImpl", "push open not reported", e);
				}
			}).start();
		}
	}

	/**
	 * Posts the request's name, the member and the values (and a picked image, in Base64) to the
	 * server's address of the call on a worker thread, and reads the reply with SettingResponse.
	 * Without a server (the address is empty here) the call fails and is logged.
	 */
	private void sendSetting(String name, String address, Bundle values, Uri image) {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("request", name);
		params.put("app_id", appId);
		params.put("user_id", AppPreferences.getInstance(this).getUserId(appId));
		for (String key : values.keySet()) {
			params.put(key, String.valueOf(values.get(key)));
		}
		new Thread(() -> {
			try {
				HttpRequest.Builder request = new HttpRequest.Builder().setUrl(address).setMethod("POST").setParameters(params);
				if (image != null) {
					try (InputStream in = getContentResolver().openInputStream(image)) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							bytes.write(buffer, 0, n);
						}
						request.setBody(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
					}
				}
				SettingResponse reply = new SettingResponse();
				reply.load(request.build().send(""), false);
				Log.i("RootActivityImpl", name + ": " + reply.getResult());
			} catch (Exception e) {
				Log.w("RootActivityImpl", name + " not sent", e);
			}
		}).start();
	}

	// ---- User account screens ----

	/** The account's ids for the server calls; the same member as memberInfo. */
	public static MemberInfo user_data = memberInfo;
	/** The membership flags the account screens read; the same object as memberType2. */
	public static MemberType appConfig = memberType2;
	/** The user's favourite shops, the shops and the shop categories, as the server gives them. */
	public static FavoriteShopManager favoriteShopManager = new FavoriteShopManager();
	public static ShopCategoryParser shopHelper = shopListStore;
	public static ShopCategoryList shopCategoryHelper = new ShopCategoryList();
	/** The sign-up in progress: picked shops, questionnaire answers, name and mail. */
	public PaymentViewModel paymentViewModel = new PaymentViewModel(this);
	/** A screen that swallows the back key sets this while it shows. */
	public boolean backPressEnabled;
	public boolean isAccountDeleted;

	/** Records the sign-up under the app for the analytics service (a stand-in here). */
	public void saveInstallTag(String appId, String tag) {
		AnalyticsTracker.sendScreenView(tracker, tag, appId);
	}

	// ---- Shop list, shop editing, map search and car maintenance ----

	/**
	 * The shops (ShopCategoryParser: the root holds the shops), the user's favourites (their ids)
	 * and the SQLite shop store (ShopDatabase2) of the shop screens; the server (here: tests)
	 * fills the first two; they are the same objects as the settings screen's shopListStore and
	 * adStore. cartRepository is the same store read as AppItem rows (ShopDatabase).
	 */
	public static ShopCategoryParser shopManager = shopListStore;
	public static FavoriteManager favoriteManager = adStore;
	public static ShopDatabase2 shopRepository;
	public ShopDatabase cartRepository;

	/** Where the user is and what the shop screens show. */
	public boolean isTopPage;
	public boolean sNowDetail;
	/** The shop list keeps its favourites in the preferences (shop ids "12,7,") instead of the server. */
	public boolean categoryToShop;
	/** Only one favourite shop may be set. */
	public boolean isSingleFavorite;
	public boolean isRenneNia;
	public boolean isPageMode;
	public boolean isInfoLoaded;
	public boolean exitOnBack;
	public boolean forceReload;
	public boolean requestPending;
	public int listRetryCount;
	/** The last known position (0 while unknown), and the shops' distances from it. */
	public double currentLatitude;
	public double currentLongitude;

	/** The shop edit screen (EditShopFragment) last opened. */
	public EditShopFragment shopEditHelper;

	/** Screens over ShopAppList, AppItem rows and the shop search; none is in the app, so they stay null. */
	public interface ShopAppListEditor {
		void updateShopList(List<ShopAppList> items);

		default void setItems(List<ShopAppList> items) {
			updateShopList(items);
		}
	}

	public interface AppListEditor {
		void updateAppList(List<AppItem> items);
	}

	public interface ShopSearchScreen {
		void refreshShops();
	}

	public ShopAppListEditor editShopFragment;
	public AppListEditor appSearchOmiseFragment;
	public ShopSearchScreen searchFragment;

	private void initShopStores() {
		shopRepository = new ShopDatabase2(this);
		cartRepository = new ShopDatabase(this);
	}

	/** The folder of the common images (images missing there come from the assets). */
	public String getCommonDirPath() {
		return AppPreferences.getInstance(getApplicationContext()).getUrlCommonCommon();
	}

	/** Moves under the names the shop screens use. */
	public void openScreen(String sender, String name, Object arg) {
		onFragmentAction(sender, name, arg);
	}

	public void handleFragmentAction(String sender, String name, Object arg) {
		onFragmentAction(sender, name, arg);
	}

	/** The installed shops, as the stored list (Array_Shop) holds them, or null. */
	private List<ShopEntry> installedShops() {
		return new Gson().fromJson(AppPreferences.getInstance(getApplicationContext()).getArrayShop(),
				new TypeToken<List<ShopEntry>>() {
				}.getType());
	}

	/** Loads the installed shops from the shop store (shopRepository) for the edit screen, in the stored order. */
	private void loadInstalledShops() {
		List<ShopEntry> shops = installedShops();
		if (shops != null && !shops.isEmpty()) {
			ArrayList<String> codes = new ArrayList<>();
			for (ShopEntry shop : shops) {
				codes.add(shop.getShopCode());
			}
			shopRepository.loadShopsByCodes(codes);
			Collections.sort(shopRepository.getShops(), (a, b) -> codes.indexOf(a.getShopCode()) - codes.indexOf(b.getShopCode()));
		}
	}

	/** Removes an installed shop (shop code and app id) from the stored list of installed shops. */
	public void removeInstalledItem(String shopCode, String appId) {
		List<ShopEntry> shops = installedShops();
		if (shops == null) {
			return;
		}
		List<ShopEntry> kept = new ArrayList<>();
		for (ShopEntry shop : shops) {
			if (!(String.valueOf(shop.getShopCode()).equals(shopCode) && String.valueOf(shop.getAppId()).equals(appId))) {
				kept.add(shop);
			}
		}
		AppPreferences.getInstance(getApplicationContext()).setArrayShop(new Gson().toJson(kept));
	}

	public void removeStaleOrderItem(String shopCode, String appId) {
		removeInstalledItem(shopCode, appId);
	}

	public void removeStaleMenuItem(String shopCode, String appId) {
		removeInstalledItem(shopCode, appId);
	}

	/** Reads the last known position, where the location permission is granted. */
	@SuppressLint("MissingPermission")
	public void refreshLocation() {
		if (!BitmapScaler.hasLocationPermission(this)) {
			return;
		}
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				currentLatitude = location.getLatitude();
				currentLongitude = location.getLongitude();
				return;
			}
		}
	}

	/** Sets each shop's distance (km) from the last known position and sorts the shops by it. */
	public void updateDistances() {
		float[] result = new float[1];
		for (ShopCategoryParser shop : shopManager.getShops()) {
			Location.distanceBetween(currentLatitude, currentLongitude, shop.getLatitude(), shop.getLongitude(), result);
			shop.setDistance(result[0] / 1000);
		}
		shopManager.sortByDistance();
	}

	/**
	 * FAVORITE_CHANGE: registers (FAVORITE_REGIST) or removes the favourite shop FAVORITE_ID on the
	 * server, then reloads the favourites into favoriteManager, which the shop list waits for.
	 */
	private void changeFavorite(Bundle args) {
		AppConfig config = AppConfig.getInstance();
		String url = args.getBoolean("FAVORITE_REGIST") ? config.getFavoriteRegistRequest() : config.getFavoriteDeleteRequest();
		String userId = AppPreferences.getInstance(this).getUserId(appId);
		Map<String, String> params = new HashMap<>();
		params.put("shop_id", String.valueOf(args.getInt("FAVORITE_ID")));
		new Thread(() -> {
			try {
				new HttpRequest.Builder().setAppCredentials(this, appId, userId).setUrl(url)
						.setParameters(params).setMethod("POST").build().send("");
				String reply = new HttpRequest.Builder().setAppCredentials(this, appId, userId)
						.setUrl(config.getFavoriteRequest()).setMethod("GET").build().execute("");
				FavoriteManager favorites = new FavoriteManager();
				favorites.parseXml(reply);
				runOnUiThread(() -> favoriteManager = adStore = favorites);
			} catch (Exception e) {
				android.util.Log.w("RootActivityImpl", "favourite not changed", e);
			}
		}).start();
	}

	/**
	 * The share dialog of the move's page (PAGE_DIALOG: 0 LINE, 1 Twitter, 2 Facebook). Its Send
	 * hands the edited text to LINE's share intent on the LINE page, posts it with TwitterSender on
	 * the Twitter page and opens the Facebook page on the Facebook one.
	 */
	private void showShareDialog(Bundle args) {
		SnsLoginFragment dialog = new SnsLoginFragment();
		dialog.setArguments(args);
		dialog.setLoginCallback(new SnsLoginFragment.LoginCallback() {
			@Override
			public void cancel() {
			}

			@Override
			public void send() {
				int page = args.getInt("PAGE_DIALOG");
				if (page == 0) {
					Intent line = new Intent(Intent.ACTION_SEND).setPackage("jp.naver.line.android").setType("text/plain")
							.putExtra(Intent.EXTRA_TEXT, dialog.getMessage());
					try {
						startActivity(line);
					} catch (android.content.ActivityNotFoundException e) {
						android.util.Log.w("RootActivityImpl", "LINE is not installed", e);
					}
				} else if (page == 1) {
					TwitterSender sender = new TwitterSender(RootActivityImpl.this, dialog.getMessage());
					sender.setListener(new TwitterSender.SenderListener() {
						@Override
						public void onAuthorizeUrl(String url) {
							Bundle web = new Bundle();
							web.putString("MOVE_URL", url);
							onFragmentAction("TwitterSender", "move_web", web);
						}

						@Override
						public void onAlertClosed() {
						}

						@Override
						public void onSendFailed() {
						}
					});
					sender.requestLogin();
				} else if (page == 2) {
					onFragmentAction("SNSDialogFragment", "move_facebook_login", null);
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "SNSDialogFragment");
	}
}
