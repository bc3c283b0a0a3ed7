package jp.gartador.sobaman;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.api.MessageRepository;
import app.drawer.MenuEntry;
import app.fragment.GuideFragment;
import app.drawer.NavigationDrawerView;
import app.model.AppConfig;
import app.model.AppInfo;
import app.model.AppSettings;
import app.model.CartStoreManager;
import app.model.HomeSettings;
import app.model.LoginState;
import app.model.MemberInfo;
import app.model.MemberType;
import app.model.MenuState;
import app.model.SubscriptionManager;
import app.model.WebConfig;
import app.prefs.AppPreferences;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.AnalyticsTracker;
import jp.gartador.sobaman.fragment.FooterFragment;
import jp.gartador.sobaman.fragment.NavigationController;
import jp.gartador.sobaman.fragment.NavigationFragment;
import jp.gartador.sobaman.fragment.TopFragment;
import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.fragment.EditShopFragment;
import app.maintenance.MyCarMaintenanceHistoryFragment;
import app.model.AppItem;
import app.model.FavoriteManager;
import app.model.ShopAppList;
import app.model.ShopCategoryParser;
import app.model.ShopEntry;
import app.session.ShopDatabase;
import app.session.ShopDatabase2;
import http.HttpRequest;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.fragment.ShopListFragment;
import rennenia.map.RenneNiaMapFragment;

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
				goBack();
			}
		});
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
		runOnUiThread(new ShowMessageDialogTask(this, triggers));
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
		case "FAVORITE_CHANGE":
			changeFavorite((Bundle) arg);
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

	/** The screen a move name opens, or null for a name that opens none. */
	private Fragment newScreen(String name) {
		switch (name) {
		case "move_home":
			return new TopFragment();
		case "move_introduction_guide":
		case "move_guide":
			return new GuideFragment();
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

	// ---- Shop list, shop editing, map search and car maintenance ----

	/**
	 * The shops (ShopCategoryParser: the root holds the shops), the user's favourites (their ids)
	 * and the SQLite shop store (ShopDatabase2) of the shop screens; the server (here: tests)
	 * fills the first two. cartRepository is the same store read as AppItem rows (ShopDatabase).
	 */
	public static ShopCategoryParser shopManager = new ShopCategoryParser();
	public static FavoriteManager favoriteManager = new FavoriteManager();
	public static ShopDatabase2 shopRepository;
	public ShopDatabase cartRepository;

	/** Text sizes and row units are divided by it: the user's font scale, so they keep their size. */
	public float scale = 1f;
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
		scale = getResources().getConfiguration().fontScale;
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

	/** Loads the installed shops from the shop store (shopRepository) for the edit screen. */
	private void loadInstalledShops() {
		List<ShopEntry> shops = installedShops();
		if (shops != null && !shops.isEmpty()) {
			ArrayList<String> codes = new ArrayList<>();
			for (ShopEntry shop : shops) {
				codes.add(shop.getShopCode());
			}
			shopRepository.loadShopsByCodes(codes);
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
				runOnUiThread(() -> favoriteManager = favorites);
			} catch (Exception e) {
				android.util.Log.w("RootActivityImpl", "favourite not changed", e);
			}
		}).start();
	}
}
