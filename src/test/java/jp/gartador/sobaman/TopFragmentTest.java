/*
 * Robolectric tests of the home screen that RootActivityImpl builds. Before each test the shared
 * static stores are replaced. Each test then sets its activity's options on the controller's
 * activity before setup(), so that the first build already sees them. It then polls with waitFor,
 * because the home screen is built off the main thread and appears only after both clocks have
 * run. The tests cover the slide pager and its dots, the buttons made from comma-separated items
 * or from a JSON menu, the web view style with its register page and member number, the member
 * service photo, and rebuilding after recreation.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.drawer.MenuEntry;
import app.model.AppInfo;
import app.model.AppSettings;
import app.model.HomeSettings;
import app.model.MemberInfo;
import app.model.MenuState;
import app.prefs.AppPreferences;
import jp.gartador.sobaman.common.method.PageControl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopFragmentTest {

	@Before
	public void resetStores() {
		// The stores are static and live for the whole JVM run, so a value one test sets would
		// otherwise reach the next test; each test starts from new objects.
		RootActivityImpl.appInfo = new AppInfo();
		RootActivityImpl.menuState = new MenuState();
		RootActivityImpl.appSettings = new AppSettings();
		RootActivityImpl.homeSettings = new HomeSettings();
		RootActivityImpl.memberInfo = new MemberInfo();
		for (int i = 1; i <= 3; i++) {
			// Three slide images come from test resources as URL strings; a missing resource makes
			// getResource return null, and the test then fails here with a NullPointerException.
			RootActivityImpl.appInfo.slideItems.add(new AppInfo.SlideItem(getClass().getResource("/slides/slide" + i + ".png").toString()));
		}
	}

	/** Launches with the home buttons' items; waits until the home screen is built off the main thread. */
	static RootActivityImpl launch(String... buttons) {
		ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class);
		RootActivityImpl activity = controller.get();
		// Turned off so that the pager stays on its first page during the assertions;
		// slideshowTurnsByItself leaves it on and sees the page change.
		activity.autoSlideEnabled = false;
		// Items past the ones given are set to "", so launch() with no arguments fills all five
		// slots.
		activity.topButton1 = buttons.length > 0 ? buttons[0] : "";
		activity.topButton2 = buttons.length > 1 ? buttons[1] : "";
		activity.topButton3 = buttons.length > 2 ? buttons[2] : "";
		activity.topButton4 = buttons.length > 3 ? buttons[3] : "";
		activity.topButton5 = buttons.length > 4 ? buttons[4] : "";
		// setup() runs create through resume, which starts the home build, so every option above
		// must be set before this call.
		controller.setup();
		// The adapter is checked as well as the frame, because the frame can exist before the
		// pager has been given its pages.
		waitFor(() -> top(activity) != null && ((ViewPager) top(activity).findViewById(R.id.viewPager)).getAdapter() != null);
		return activity;
	}

	/**
	 * Returns null until the home screen's view has been attached to the activity.
	 */
	static View top(RootActivityImpl activity) {
		return activity.findViewById(R.id.top_frame);
	}

	static void waitFor(BooleanSupplier done) {
		// Each round moves the main looper's clock 10 ms and sleeps 10 ms of real time, so
		// background work can post its result; this gives up after 200 rounds, about two seconds
		// of each clock.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Turns the interruption into a test failure, so callers need not declare a
				// checked exception.
				throw new AssertionError(e);
			}
		}
		// Fails the test if the condition never held, rather than letting later assertions fail on
		// a half-built screen.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Scans only the direct children of top_frame in child order, so the list order is the order
	 * in which the buttons were added.
	 */
	static List<MenuEntry> buttons(RootActivityImpl activity) {
		List<MenuEntry> found = new ArrayList<>();
		ViewGroup frame = activity.findViewById(R.id.top_frame);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof MenuEntry) {
				found.add((MenuEntry) frame.getChildAt(i));
			}
		}
		return found;
	}

	@Test
	public void homeShowsTheSlidesWithTheirIndicatorAndTheFiveButtons() {
		RootActivityImpl activity = launch("NEWS,", "COUPON,", "STAMP,", "POINT,", "WEB,ウェブ,http://localhost/page,false");
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// Three pages with auto sliding off; slideshowTurnsByItself, with it on, sees four.
		assertEquals(3, pager.getAdapter().getCount());
		ViewGroup imageFrame = activity.findViewById(R.id.top_image_frame);
		// The dots are the last child of the image frame, with one dot per slide.
		PageControl dots = (PageControl) imageFrame.getChildAt(imageFrame.getChildCount() - 1);
		assertEquals(3, dots.getChildCount());
		// The first slide is read from its file.
		waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

		List<MenuEntry> buttons = buttons(activity);
		assertEquals(5, buttons.size());
		assertEquals(MenuEntry.MoveMode.MOVE_NEWS, buttons.get(0).moveMode);
		// Buttons keep their argument order, so the fifth item, the WEB one, lands at index 4 and
		// carries its URL.
		assertEquals(MenuEntry.MoveMode.MOVE_WEB, buttons.get(4).moveMode);
		assertEquals("http://localhost/page", buttons.get(4).url);
		assertTrue(activity.topShown);
	}

	@Test
	public void aButtonTapOpensItsScreen() {
		RootActivityImpl activity = launch("HOME,");
		buttons(activity).get(0).performClick();
		// The screen opens once the press animation ends.
		waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
		// The back-stack entry is named after the action that opened the screen.
		assertEquals("move_home", activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
	}

	@Test
	public void slideshowTurnsByItself() {
		ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class);
		// A 1000 ms interval, set before setup so the first build uses it.
		controller.get().slideInterval = 1000;
		RootActivityImpl activity = controller.setup().get();
		waitFor(() -> top(activity) != null && ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
		ViewPager pager = activity.findViewById(R.id.viewPager);
		// Three slides and the first again at the end, so the turn from the last one is not seen.
		assertEquals(4, pager.getAdapter().getCount());
		// 600 ms is still inside the first interval, so the page is 0; each further 1000 ms turns
		// one page, giving 1 and then 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(0, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, pager.getCurrentItem());
	}

	/** Launches the home screen in its web view style; returns its web view once built. */
	static WebView launchWeb(boolean appendMemberNo) {
		ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class);
		// In the web view style, the web view is the second child (index 1) of the top frame,
		// which launchWeb waits for and returns.
		controller.get().headerFooterStyle = true;
		controller.get().appendMemberNo = appendMemberNo;
		RootActivityImpl activity = controller.setup().get();
		waitFor(() -> top(activity) != null && ((ViewGroup) top(activity)).getChildAt(1) instanceof WebView);
		return (WebView) ((ViewGroup) top(activity)).getChildAt(1);
	}

	@Test
	public void registerPageComesFirstWithTheClientHeaders() {
		RootActivityImpl.homeSettings.homeUrl = "http://localhost/home";
		RootActivityImpl.appInfo.registerRequired = true;
		RootActivityImpl.appInfo.registerUrl = "http://localhost/register";
		RootActivityImpl.appInfo.clientId = "client";
		RootActivityImpl.appInfo.clientSecret = "secret";
		// With registration required, the register URL is loaded in place of homeUrl, and the
		// client id and secret go along as extra request headers.
		WebView web = launchWeb(false);
		assertEquals("http://localhost/register", shadowOf(web).getLastLoadedUrl());
		assertEquals("client", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Pallet-Client-Id"));
		assertEquals("secret", shadowOf(web).getLastAdditionalHttpHeaders().get("X-Pallet-Client-Secret"));
	}

	@Test
	public void homePageGetsTheMemberNumberAndItsBarAndBackKeyWalkHistory() throws Exception {
		RootActivityImpl.homeSettings.homeUrl = "http://localhost/home?shop=1";
		RootActivityImpl.memberInfo.memberNo = 123;
		RootActivityImpl.appSettings.webFooterEnabled = true;
		RootActivityImpl.appSettings.backKeyEnabled = true;
		WebView web = launchWeb(true);
		// Member number 123 is padded to seven digits, and because the URL already has a query it
		// is joined with "&".
		assertEquals("http://localhost/home?shop=1&members=0000123", shadowOf(web).getLastLoadedUrl());

		RootActivityImpl activity = (RootActivityImpl) web.getContext();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.top_footer).getVisibility());
		// The fourth button of the web bar reloads the page once.
		activity.findViewById(R.id.top_footer_Button4).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// With back history available, the back key must go back in the page and not finish the
		// activity.
		shadowOf(web).setCanGoBack(true);
		// Robolectric's WebView doesn't hand keys to its key listener, so the test does.
		backKey(web);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(!activity.isFinishing());
	}

	/**
	 * Reads View's private listener info by reflection and calls its key listener directly with a
	 * back-key down event.
	 */
	static void backKey(View view) throws ReflectiveOperationException {
		java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Object listeners = info.get(view);
		java.lang.reflect.Field key = listeners.getClass().getDeclaredField("mOnKeyListener");
		key.setAccessible(true);
		((View.OnKeyListener) key.get(listeners)).onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void memberServicePhotoIsPickedShownAgainAndDeletedByLongPress() throws Exception {
		ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class);
		controller.get().memberServiceMode = true;
		RootActivityImpl activity = controller.setup().get();
		waitFor(() -> top(activity) != null && ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
		ViewGroup frame = activity.findViewById(R.id.top_frame);
		assertEquals(5, buttons(activity).size());
		// Member service mode here has no web view, so the web bar stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.top_footer).getVisibility()); // no web view, no web bar
		ImageView photo = (ImageView) frame.getChildAt(1);

		photo.performClick();
		// A tap on the photo starts a chooser for a result; the test answers it below with a file
		// copied into the cache directory.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		java.io.File picked = new java.io.File(activity.getCacheDir(), "picked.png");
		java.nio.file.Files.copy(getClass().getResourceAsStream("/slides/slide2.png"), picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		AppPreferences prefs = AppPreferences.getInstance(activity);
		// The picked file's path is saved in the preferences, and the photo is shown at once at a
		// width of 640 px.
		assertEquals(picked.getPath(), prefs.getUploadImagePath());
		assertEquals(640, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// The next home screen loads the saved photo (through Glide).
		controller.get().onFragmentAction("test", "move_home", null);
		waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1 && top(activity) != null
				&& ((ViewGroup) top(activity)).getChildCount() > 1);
		ImageView again = (ImageView) ((ViewGroup) top(activity)).getChildAt(1);
		// Waits until Glide has set a bitmap whose sampled pixel has a red channel below 0x60.
		waitFor(() -> again.getDrawable() instanceof BitmapDrawable
				&& android.graphics.Color.red(((BitmapDrawable) again.getDrawable()).getBitmap().getPixel(2, 2)) < 0x60);

		again.performLongClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The long press asks for confirmation; its positive button empties the saved path.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", prefs.getUploadImagePath());
	}

	@Test
	public void homeIsBuiltAgainWhenTheActivityIsRecreated() {
		ActivityController<RootActivityImpl> controller = Robolectric.buildActivity(RootActivityImpl.class).setup();
		// Recreation destroys the built home screen; the new activity must build it again and show
		// it.
		controller.recreate();
		RootActivityImpl activity = controller.get();
		waitFor(() -> top(activity) != null && ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
		assertTrue(top(activity).isShown());
	}

	@Test
	public void appMenuPlacesTheVisibleButtonsOfItsSettingsAndOpensTheirEntries() throws Exception {
		RootActivityImpl.menuState.enabled = true;
		// button1 is shown; button2 has top_visible false, so it is left out; button4 comes after
		// the gap at button3, so it is never reached.
		RootActivityImpl.menuState.buttonSettings = new org.json.JSONObject(
				"{\"button1\":{\"type\":\"HOME,true\",\"x_position\":0.5,\"y_position\":0.2},"
				+ "\"button2\":{\"type\":\"NEWS,\",\"x_position\":0,\"y_position\":0.1,\"top_visible\":false},"
				+ "\"button4\":{\"type\":\"COUPON,\",\"x_position\":0,\"y_position\":0.3}}");
		RootActivityImpl activity = launch();
		// Hidden buttons are left out, and numbering stops at the first gap.
		List<MenuEntry> buttons = buttons(activity);
		assertEquals(1, buttons.size());
		assertEquals("button1", buttons.get(0).getTag());
		assertEquals(MenuEntry.MoveMode.MOVE_HOME, buttons.get(0).moveMode);
		// x_position is a fraction of the screen width, so 0.5 puts the left margin at half the
		// width.
		assertEquals((int) (activity.getScreenWidth() * 0.5), ((ViewGroup.MarginLayoutParams) buttons.get(0).getLayoutParams()).leftMargin);
		buttons.get(0).performClick();
		waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
		assertEquals("move_home", activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
	}
}
