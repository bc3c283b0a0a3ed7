/*
 * Launches the main activity under Robolectric and checks the shell around its screens. The header
 * and footer are shown on start, and the screens' container sits below the header or moves up when
 * the header hides. The header's left button opens the drawer, and back closes the drawer before
 * it leaves. The footer tabs are built from the menuUrl and cartUrl slot strings. Each test builds
 * its own activity through launch(), and the header test idles the main looper so the posted
 * layout change has run before the checks.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootActivityImplTest {

	private RootActivityImpl launch() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and its lifecycle is already RESUMED when the test gets it.
		return Robolectric.buildActivity(RootActivityImpl.class).setup().get();
	}

	@Test
	public void launchResumesWithHeaderAndFooterShown() {
		RootActivityImpl activity = launch();
		assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
		assertTrue(activity.navigationController.getView().isShown());
		assertTrue(activity.footerController.getView().isShown());
		// The header's left button is the drawer menu by default.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_left).getVisibility());
	}

	@Test
	public void hidingTheHeaderMovesTheScreensUp() {
		RootActivityImpl activity = launch();
		activity.setNavigationVisible(false);
		// Runs whatever the header change posted to the main looper before the layout params are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.navigationController.getView().isShown());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.drawerLayout.getLayoutParams();
		// getRule gives 0 when the BELOW rule is unset, so the drawer layout is no longer anchored
		// under the header.
		assertEquals(0, params.getRule(RelativeLayout.BELOW));
		activity.setNavigationVisible(true);
		shadowOf(Looper.getMainLooper()).idle();
		// Showing the header again restores the BELOW rule with R.id.header as its anchor.
		assertEquals(R.id.header, ((RelativeLayout.LayoutParams) activity.drawerLayout.getLayoutParams()).getRule(RelativeLayout.BELOW));
	}

	@Test
	public void menuButtonTogglesTheDrawerAndBackClosesItBeforeLeaving() {
		RootActivityImpl activity = launch();
		activity.findViewById(R.id.navigation_left).performClick();
		assertTrue(activity.drawerMenu.isShown());
		// Back with the drawer open only closes the drawer; the activity must keep running.
		activity.getOnBackPressedDispatcher().onBackPressed();
		assertFalse(activity.drawerMenu.isShown());
		assertFalse(activity.isFinishing());
		// A navigation_left action with argument 1, sent straight to the dispatcher, finishes the
		// activity instead of opening the drawer as the click above did.
		activity.onFragmentAction("NavigationFragment", "navigation_left", 1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void footerShowsTheSetSlotsAndSelectsTheTappedTab() {
		RootActivityImpl activity = launch();
		// Each string is a comma-separated slot description; refresh() rebuilds the tabs from
		// them, so "HOME," and "STAMP,true" give two tabs, the second labelled スタンプ.
		activity.menuUrl = "HOME,";
		activity.cartUrl = "STAMP,true";
		activity.footerController.refresh();
		LinearLayout tabs = (LinearLayout) activity.footerController.getView();
		assertEquals(2, tabs.getChildCount());
		TextView stamp = (TextView) tabs.getChildAt(1);
		assertEquals("スタンプ", stamp.getText().toString());
		stamp.performClick();
		// The first tab counts as unselected when it has no background or a ColorDrawable whose
		// colour is 0.
		assertTrue(((TextView) tabs.getChildAt(0)).getBackground() == null
				|| ((android.graphics.drawable.ColorDrawable) tabs.getChildAt(0).getBackground()).getColor() == 0);
		assertEquals(activity.getColor(R.color.footer_selected),
				((android.graphics.drawable.ColorDrawable) stamp.getBackground()).getColor());
	}

	@Test
	public void footerFollowsTheMenuItemRules() {
		RootActivityImpl activity = launch();
		// A WEB slot shows its second field as the label, and STAMP with false adds no tab, so
		// exactly one tab is left.
		activity.menuUrl = "WEB,会社案内,http://localhost/about,true";
		activity.cartUrl = "STAMP,false";
		activity.footerController.refresh();
		LinearLayout tabs = (LinearLayout) activity.footerController.getView();
		assertEquals(1, tabs.getChildCount());
		assertEquals("会社案内", ((TextView) tabs.getChildAt(0)).getText().toString());
	}
}
