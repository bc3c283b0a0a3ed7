package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.drawer.MenuEntry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		activity.menuUrl = "HOME,";
		activity.storeName = "NEWS,true";
		activity.storeType = "COUPON,false";
		activity.iconUrl = "WEB,お店のサイト,http://localhost/shop,true";
		activity.logoUrl = "SETTING,";
		activity.splashUrl = "NEWS,";
		activity.findViewById(R.id.navigation_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.drawerMenu.getChildAt(0);
		List<MenuEntry> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add((MenuEntry) ((ViewGroup) list.getChildAt(i)).getChildAt(1));
		}
		DrawTo.png(activity, "target/drawer.png");
		// Hidden (false) and repeated (a second NEWS) items are left out; MEMBER is hidden.
		List<MenuEntry.MoveMode> modes = new ArrayList<>();
		for (MenuEntry row : rows) {
			modes.add(row.moveMode);
		}
		assertEquals(List.of(MenuEntry.MoveMode.MOVE_HOME, MenuEntry.MoveMode.MOVE_NEWS, MenuEntry.MoveMode.MOVE_WEB,
				MenuEntry.MoveMode.MOVE_SETTING), modes);
		rows.get(2).performClick();
		assertEquals(List.of("navigation_left", "move_web http://localhost/shop"), activity.moves);
		assertFalse(activity.drawerMenu.isShown());
	}
}
