/*
 * Checks the shop search of the activity's cart repository. Shops are written straight into the
 * static shop repository. loadShopsNearby then filters them by keyword, category list and demo
 * flag, orders them by distance from the given point, and leaves the result for getShops(). The
 * activity is built before any inserts.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.AppItem;
import app.model.ShopEntry;

@RunWith(RobolectricTestRunner.class)
public class ShopDatabaseTest {

	/**
	 * Writes one shop into the static repository; categories are a '+'-separated id list, and demo
	 * "1" marks the demo shop.
	 */
	static void insert(int id, String code, String name, String categories, String demo, float lat, float lng) {
		ShopEntry shop = new ShopEntry();
		shop.setId(id);
		shop.setShopCode(code);
		shop.setShopName(name);
		shop.setIdCategory(categories);
		shop.setDemoApp(demo);
		shop.setLatitude(lat);
		shop.setLongitude(lng);
		RootActivityImpl.shopRepository.insertShop(shop);
	}

	/**
	 * Reduces results to their app codes so the order can be compared.
	 */
	static List<String> codes(List<AppItem> shops) {
		List<String> codes = new ArrayList<>();
		for (AppItem shop : shops) {
			codes.add(shop.getAppCode());
		}
		return codes;
	}

	@Test
	public void keywordAndCategorySearchNearestFirstWithDemoShopsOnlyByExactCode() {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		insert(1, "R100", "ラーメン北店", "1+2", "0", 35.9f, 139.0f);
		insert(2, "R200", "ラーメン南店", "3", "", 35.1f, 139.0f);
		insert(3, "S300", "そば東店", "2", "0", 35.0f, 139.1f);
		insert(4, "R900", "ラーメン試験店", "2", "1", 35.0f, 139.0f);

		// From (35.0, 139.0): the keyword's non-demo shops, nearest first.
		activity.cartRepository.loadShopsNearby(35.0, 139.0, "ラーメン", null);
		// R200 at 35.1 is 0.1 degrees away and comes before R100 at 35.9; S300 lacks the keyword,
		// and R900 is a demo shop.
		assertEquals(List.of("R200", "R100"), codes(activity.cartRepository.getShops()));
		// Categories "2-5" keep shops with one of those ids.
		activity.cartRepository.loadShopsNearby(35.0, 139.0, "ラーメン", "2-5");
		// R200's category 3 is dropped, so "2-5" names ids 2 and 5, not a range; R100's 1+2 holds
		// 2.
		assertEquals(List.of("R100"), codes(activity.cartRepository.getShops()));
		activity.cartRepository.loadShopsNearby(35.0, 139.0, "", "2");
		// An empty keyword keeps every non-demo shop in category 2, and S300, 0.1 degrees of
		// longitude away, comes before R100.
		assertEquals(List.of("S300", "R100"), codes(activity.cartRepository.getShops()));
		// A demo shop is found only by its exact code.
		activity.cartRepository.loadShopsNearby(35.0, 139.0, "R9", null);
		// A partial code finds no demo shop, and no other code starts with R9.
		assertEquals(List.of(), codes(activity.cartRepository.getShops()));
		activity.cartRepository.loadShopsNearby(35.0, 139.0, "R900", null);
		assertEquals(List.of("R900"), codes(activity.cartRepository.getShops()));
	}
}
