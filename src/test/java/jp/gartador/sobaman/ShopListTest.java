/*
 * Opens the shop list through move_category with different Bundles and checks its rows, title,
 * stars and the actions they send. fillShops sets the static shop and favourite stores and turns
 * favourites on before each test; two of its three shops are in category 2. open() dispatches the
 * move and polls with TopFragmentTest.waitFor until the RecyclerView in news_frame has rows.
 * part() reaches a row's name or star by child position. The recording activity logs each action
 * with its shop id or, for favourite changes, the registered flag and the favourite id.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.AppSettings;
import app.model.FavoriteManager;
import app.model.ShopCategoryParser;
import app.prefs.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {

	/** The activity, noting each move its dispatcher gets (with a shop id or a favourite change). */
	public static class Recording extends RootActivityImpl {
		public final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			String detail = "";
			// shop_id is checked first, so a Bundle holding both keys logs only the shop id.
			if (arg instanceof Bundle && ((Bundle) arg).containsKey("shop_id")) {
				detail = " " + ((Bundle) arg).getInt("shop_id");
			} else if (arg instanceof Bundle && ((Bundle) arg).containsKey("FAVORITE_ID")) {
				detail = " " + ((Bundle) arg).getBoolean("FAVORITE_REGIST") + " " + ((Bundle) arg).getInt("FAVORITE_ID");
			}
			moves.add(name + detail);
			super.onFragmentAction(sender, name, arg);
		}
	}

	@Before
	public void fillShops() {
		RootActivityImpl.shopManager = new ShopCategoryParser();
		RootActivityImpl.shopManager.parseXml("<shops>"
				+ "<shop><id>12</id><shop_name>麺屋一番</shop_name><category_id>2</category_id><shop_address>東京都新宿区1-1</shop_address>"
				+ "<shop_tel>03-0000-0001</shop_tel><shop_holiday>月曜</shop_holiday><shop_explain>醤油ラーメン</shop_explain></shop>"
				+ "<shop><id>7</id><shop_name>そば処二番</shop_name><category_id>3</category_id></shop>"
				+ "<shop><id>30</id><shop_name>中華三番</shop_name><category_id>2</category_id></shop>"
				+ "</shops>");
		RootActivityImpl.favoriteManager = new FavoriteManager();
		RootActivityImpl.appSettings = new AppSettings();
		RootActivityImpl.appSettings.favoriteEnabled = true;
	}

	static Recording open(Bundle args) {
		return open(Robolectric.buildActivity(Recording.class).setup().get(), args);
	}

	static Recording open(Recording activity, Bundle args) {
		activity.onFragmentAction("SettingFragment", "move_category", args);
		// The list fills in asynchronously, so this polls until the RecyclerView exists and holds
		// a child.
		TopFragmentTest.waitFor(() -> rows(activity) != null && rows(activity).getChildCount() > 0);
		return activity;
	}

	static Bundle category(int id, boolean local) {
		Bundle args = new Bundle();
		args.putInt("CATEGORY_ID", id);
		args.putString("CATEGORY_SHOP", "ラーメン");
		// CategoryToShop true keeps stars in local preferences; false sends them through the
		// dispatcher as FAVORITE_CHANGE.
		args.putBoolean("CategoryToShop", local);
		return args;
	}

	static RecyclerView rows(RootActivityImpl activity) {
		FrameLayout frame = activity.findViewById(R.id.news_frame);
		// Gives null until the list view is placed, which the wait treats as not ready.
		return frame == null || frame.getChildCount() == 0 ? null : (RecyclerView) frame.getChildAt(0);
	}

	/** The row's name, or its off (1) and on (2) star: the row's column › frame › [name, photo frame › [photo, off, on]]. */
	static View part(RecyclerView list, int row, int star) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(0)).getChildAt(1);
		// For example, part(list, 1, 2) is the second row's on star; child 0 of the photo frame is
		// the photo, so stars start at 1.
		return star == 0 ? frame.getChildAt(0) : ((ViewGroup) frame.getChildAt(1)).getChildAt(star);
	}

	@Test
	public void categoryListShowsItsShopsAndARowTapOpensTheShop() {
		Recording activity = open(category(2, false));
		RecyclerView list = rows(activity);
		assertEquals("ラーメン", ((TextView) activity.findViewById(R.id.titlecate)).getText().toString());
		// Only the two category-2 shops are listed, in input order; shop 7 is in category 3.
		assertEquals(2, list.getChildCount());
		assertEquals("麺屋一番", ((TextView) part(list, 0, 0)).getText().toString());
		assertEquals("中華三番", ((TextView) part(list, 1, 0)).getText().toString());

		list.getChildAt(1).performClick();
		// Tapping the second row sends move_access with shop id 30.
		assertEquals("move_access 30", activity.moves.get(activity.moves.size() - 1));

		// Back on the list after another screen, it shows the shops as they are now, once each.
		activity.onFragmentAction("ShopFragment", "move_edit_shop", null);
		shadowOf(Looper.getMainLooper()).idle();
		// After this parse the category holds shops 12, 30 and 40, and the list rebuilt by goBack
		// must show those three once each.
		RootActivityImpl.shopManager.parseXml("<shops><shop><id>40</id><shop_name>四番</shop_name><category_id>2</category_id></shop></shops>");
		activity.goBack();
		TopFragmentTest.waitFor(() -> rows(activity) != null && rows(activity).getAdapter().getItemCount() == 3);
	}

	@Test
	public void moveWithNoCategoryListsTheFavouriteShops() {
		FavoriteManager favorites = new FavoriteManager();
		favorites.parseXml("<favorites><shops><id>12</id></shops><shops><id>30</id></shops></favorites>");
		RootActivityImpl.favoriteManager = favorites;
		Bundle args = new Bundle();
		args.putBoolean("memberToShop", false); // what the settings screen's favourites button sends
		RecyclerView list = rows(open(args));
		// Both favourites, 12 and 30, are listed, with 30's shop first.
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals("中華三番", ((TextView) part(list, 0, 0)).getText().toString());
	}

	@Test
	public void mapSearchListsEveryShopNearestFirstWithItsDistance() {
		RootActivityImpl.shopManager.parseXml("<shops><shop><id>50</id><shop_name>駅前店</shop_name><category_id>9</category_id>"
				+ "<latitude>35.01</latitude><longitude>139.0</longitude></shop></shops>");
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		// The current position is set before opening, so distances are measured from 35.0, 139.0.
		activity.currentLatitude = 35.0;
		activity.currentLongitude = 139.0;
		Bundle args = category(2, false);
		args.putString("TYPE_SEARCH", "search_map");
		RecyclerView list = rows(open(activity, args));
		// Map search ignores the category: all four shops are listed, including shop 50 in
		// category 9.
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("駅前店", ((TextView) part(list, 0, 0)).getText().toString());
		ViewGroup distance = (ViewGroup) ((ViewGroup) part(list, 0, 1).getParent()).getChildAt(3);
		// 0.01 degrees of latitude is about 1.11 km, shown as a number and a unit in two text
		// views.
		assertEquals("1.11km", ((TextView) distance.getChildAt(0)).getText().toString() + ((TextView) distance.getChildAt(1)).getText());
	}

	@Test
	public void localStarStoresTheShopIdAndASingleFavouriteRefusesASecond() {
		Recording activity = open(category(2, true));
		// isSingleFavorite lets only one shop be starred at a time.
		activity.isSingleFavorite = true;
		RecyclerView list = rows(activity);
		part(list, 1, 1).performClick();
		// A local star stores the ids as a comma-terminated list in preferences under the app id.
		assertEquals("30,", AppPreferences.getInstance(activity).getShopId(activity.appId));
		assertEquals(View.VISIBLE, part(list, 1, 2).getVisibility());

		part(list, 0, 1).performClick();
		// The second star is refused: the stored ids stay "30," and an alert shows the maximum
		// message.
		assertEquals("30,", AppPreferences.getInstance(activity).getShopId(activity.appId));
		assertEquals(activity.getString(R.string.set_max_text_shop_favorite),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, part(list, 0, 1).getVisibility());

		// Unstarring rewrites the stored ids without it.
		part(list, 1, 2).performClick();
		// Removing 30 leaves an empty string.
		assertEquals("", AppPreferences.getInstance(activity).getShopId(activity.appId));
	}

	@Test
	public void serverStarSendsTheChangeAndTurnsOnOnceTheFavouritesHoldIt() throws Exception {
		Recording activity = open(category(2, false));
		RecyclerView list = rows(activity);
		part(list, 0, 1).performClick();
		// A server star sends FAVORITE_CHANGE with true and id 12, but the on star stays hidden
		// until the favourites store holds the shop.
		assertEquals("FAVORITE_CHANGE true 12", activity.moves.get(activity.moves.size() - 1));
		assertEquals(View.GONE, part(list, 0, 2).getVisibility());

		// The server's favourites now hold the shop.
		FavoriteManager favorites = new FavoriteManager();
		favorites.parseXml("<favorites><shops><id>12</id></shops></favorites>");
		RootActivityImpl.favoriteManager = favorites;
		// Replacing the static store is picked up without a tap, so this polls until the on star
		// shows.
		TopFragmentTest.waitFor(() -> part(list, 0, 2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, part(list, 0, 1).getVisibility());
	}
}
