/*
 * Two Robolectric checks of navigation in RootActivityImpl. The first sets the activity's
 * comma-separated menu fields and opens the left drawer. It reads each MenuEntry row's move mode
 * and taps one row to see which actions reach onFragmentAction and that the drawer closes. The
 * second asks the dispatcher for the guide, waits for it to build, pages its ViewPager to the last
 * page, and taps the button that then returns to the top screen.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.drawer.MenuEntry;
import app.fragment.GuideFragment;
import jp.gartador.sobaman.common.method.PageControl;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawerAndGuideTest {

	/** The activity, noting each move its dispatcher gets (with a web page's URL). */
	public static class Recording extends RootActivityImpl {
		final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			moves.add(name + (arg instanceof Bundle ? " " + ((Bundle) arg).getString("MOVE_URL") : ""));
			super.onFragmentAction(sender, name, arg);
		}
	}

	@Test
	public void drawerListsTheSetItemsAndARowTapOpensItsEntry() throws Exception {
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		// The fields are set after setup and before the drawer button is clicked.
		activity.menuUrl = "HOME,";
		activity.storeName = "NEWS,true";
		activity.storeType = "COUPON,false";
		activity.iconUrl = "WEB,お店のサイト,http://localhost/shop,true";
		activity.logoUrl = "SETTING,";
		activity.splashUrl = "NEWS,";
		// The click itself reaches the dispatcher as "navigation_left", the first recorded move.
		activity.findViewById(R.id.navigation_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The drawer's first child is the list, and child 1 of each row is its MenuEntry.
		ListView list = (ListView) activity.drawerMenu.getChildAt(0);
		List<MenuEntry> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add((MenuEntry) ((ViewGroup) list.getChildAt(i)).getChildAt(1));
		}
		// Hidden (false) and repeated (a second NEWS) items are left out; MEMBER is hidden.
		List<MenuEntry.MoveMode> modes = new ArrayList<>();
		for (MenuEntry row : rows) {
			modes.add(row.moveMode);
		}
		// This order follows the fields: HOME, NEWS, COUPON (dropped by false), WEB, SETTING, and
		// a second NEWS (dropped as a repeat).
		assertEquals(List.of(MenuEntry.MoveMode.MOVE_HOME, MenuEntry.MoveMode.MOVE_NEWS, MenuEntry.MoveMode.MOVE_WEB,
				MenuEntry.MoveMode.MOVE_SETTING), modes);
		// Index 2 is the WEB row, so its URL travels in the Bundle.
		rows.get(2).performClick();
		assertEquals(List.of("navigation_left", "move_web http://localhost/shop"), activity.moves);
		assertFalse(activity.drawerMenu.isShown());
	}

	@Test
	public void guidePagesForwardAndItsStartButtonReturnsToThePreviousScreen() throws Exception {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		activity.hasPendingA = true; // the server's setting for the "omiseapp" flavour
		activity.onFragmentAction("SettingFragment", "move_guide", null);
		shadowOf(Looper.getMainLooper()).idle();
		// The guide builds itself half a second after its view is made.
		Thread.sleep(700);
		// The real sleep lets off-thread work finish, and advancing the looper clock one second
		// passes the half-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(guide instanceof GuideFragment);
		ViewGroup frame = guide.getView().findViewById(R.id.guide_frame);
		ViewPager pager = frame.findViewById(R.id.viewPager);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(3, frame.getChildCount()); // the pages, one indicator, the button
		assertTrue(frame.getChildAt(1) instanceof PageControl);
		ImageView button = (ImageView) frame.getChildAt(2);
		Bitmap skip = ((BitmapDrawable) button.getDrawable()).getBitmap();

		// Each setCurrentItem starts a smooth scroll that only the looper and computeScroll drive,
		// so each page gets three 500 ms steps.
		for (int page = 1; page < 7; page++) {
			pager.setCurrentItem(page);
			for (int f = 0; f < 3; f++) { // frames that scroll the page in and settle it
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				pager.computeScroll();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Seven pages end at index 6.
		assertEquals(6, pager.getCurrentItem());
		// The last page shows the start button.
		assertNotSame(skip, ((BitmapDrawable) button.getDrawable()).getBitmap());

		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof jp.gartador.sobaman.fragment.TopFragment);
		// The button returns within the same activity instead of closing it.
		assertFalse(activity.isFinishing());
	}
}
