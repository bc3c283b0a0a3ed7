package jp.gartador.sobaman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import app.api.MessageRepository;
import app.api.RetentionApi;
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
import jp.gartador.sobaman.fragment.SnsLoginFragment;
import jp.gartador.sobaman.fragment.TopFragment;
import g7.FacebookLoginFragment;
import g7.TwitterSender;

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

		container_app_id = AppConfig.getInstance().getContainerAppId();
		appId = container_app_id;
		storeId = appId;
		setupDirectories(storeId, "");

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

	/** The screen a move name opens, or null for a name that opens none. */
	private Fragment newScreen(String name) {
		switch (name) {
		case "move_home":
			return new TopFragment();
		case "move_introduction_guide":
		case "move_guide":
			return new GuideFragment();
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

	// ---- Push messages (MyFirebaseMessagingService, SleepAlertDialogActivity) and SNS share (SnsLoginFragment, g7) ----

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
	 * The share dialog of the move's page (PAGE_DIALOG: 0 LINE, 1 Twitter, 2 Facebook). Its Send
	 * posts the edited text with TwitterSender on the Twitter page and opens the Facebook page on
	 * the Facebook one; LINE has no sender in the app.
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
				if (page == 1) {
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
