/*
 * Tests the map screen without Play services by building a GoogleMap over dynamic proxies. service
 * makes a proxy for any service interface that returns default values, answers visible-region
 * calls from the field visible, and records each zzah object it returns in markers. openReadyMap
 * installs proxy factories, opens the screen through the activity and calls onMapReady; each test
 * then fires the camera idle listener, advances the main looper in 50 ms steps, and counts markers
 * or checks the pager and the recorded moves. Shops are inserted into the static
 * RootActivityImpl.shopRepository.
 */
package rennenia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.ShopEntry;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.ShopListTest;
import jp.gartador.sobaman.common.method.ViewPager;

/**
 * The map needs Play services, which this host lacks: the test hands the screen a GoogleMap whose
 * service side is a stand-in (it answers the visible region and keeps the markers), as the
 * services would once the map is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class RenneNiaMapTest {

	/**
	 * Cleared in openReadyMap after onMapReady, so afterwards it counts only what later calls
	 * create.
	 */
	final List<Object> markers = new ArrayList<>();
	/**
	 * Read on every VisibleRegion call, so changing it before the next camera idle changes which
	 * shops the screen finds in view.
	 */
	LatLngBounds visible;

	/** A stand-in for a service interface: answers with further stand-ins, the region and plain defaults. */
	Object service(Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			Class<?> result = method.getReturnType();
			// equals and any one-argument boolean method taking the same interface are answered by
			// identity, so each proxy is equal only to itself.
			if (method.getName().equals("equals") || (result == boolean.class && args != null && args.length == 1 && type.isInstance(args[0]))) {
				return proxy == args[0];
			} else if (method.getName().equals("hashCode")) {
				return System.identityHashCode(proxy);
			} else if (method.getName().equals("toString")) {
				return type.getSimpleName();
			} else if (result == VisibleRegion.class) {
				// Near corners take southwest and far corners northeast; the bounds passed last
				// are visible itself.
				return new VisibleRegion(visible.southwest, visible.southwest, visible.northeast, visible.northeast, visible);
			} else if (result.isInterface() && !result.getName().equals("android.os.IBinder")) {
				Object made = service(result);
				if (result.getName().equals("com.google.android.gms.internal.maps.zzah")) {
					markers.add(made);
				}
				return made;
			} else if (result == boolean.class) {
				return false;
			} else if (result.isPrimitive() && result != void.class) {
				// The zero is boxed in the method's own primitive type; an Integer returned for a
				// float or double method would fail when the proxy converts the result.
				return result == float.class ? 0f : result == double.class ? 0d : result == long.class ? 0L : 0;
			}
			// Non-interface objects and void get null.
			return null;
		});
	}

	static void insert(int id, String code, String name, float lat, float lng) {
		// An empty icon address.
		insert(id, code, name, lat, lng, "");
	}

	static void insert(int id, String code, String name, float lat, float lng, String icon) {
		ShopEntry shop = new ShopEntry();
		shop.setId(id);
		shop.setShopCode(code);
		shop.setShopName(name);
		shop.setIdCategory("1");
		shop.setDemoApp("0");
		shop.setAppIcon(icon);
		shop.setLatitude(lat);
		shop.setLongitude(lng);
		RootActivityImpl.shopRepository.insertShop(shop);
	}

	/**
	 * Advances the looper's clock in 50 ms steps, running due tasks at each; millis is divided
	 * down, e.g. 1500 gives 30 steps and anything under 50 gives none.
	 */
	static void idle(long millis) {
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	ShopListTest.Recording activity;

	/** Opens the map screen and makes its map ready over the first two shops' region. */
	RenneNiaMapFragment openReadyMap() {
		// Set before the move so camera updates and marker icons made by the screen go to proxies.
		CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) service(ICameraUpdateFactoryDelegate.class));
		BitmapDescriptorFactory.zza((zzi) service(zzi.class));
		activity.onFragmentAction("TopFragment", "move_renne_nia_map", null);
		shadowOf(Looper.getMainLooper()).idle();
		RenneNiaMapFragment screen = (RenneNiaMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Spans 35.0–35.1 by 139.0–139.1: shops at 35.01/139.01 and 35.02/139.02 lie inside, one
		// at 36.5/140.5 outside.
		visible = new LatLngBounds(new LatLng(35.0, 139.0), new LatLng(35.1, 139.1));
		screen.onMapReady(new GoogleMap((IGoogleMapDelegate) service(IGoogleMapDelegate.class)));
		markers.clear();
		return screen;
	}

	@Test
	public void readyMapShowsMarkersAndCardsOfTheVisibleShopsAndAMarkerTapTurnsThePager() {
		activity = Robolectric.buildActivity(ShopListTest.Recording.class).setup().get();
		insert(1, "A1", "麺屋一番", 35.01f, 139.01f);
		insert(2, "B2", "そば処二番", 35.02f, 139.02f);
		insert(3, "C3", "中華三番", 36.5f, 140.5f);
		RenneNiaMapFragment screen = openReadyMap();

		// The map is ready; its camera settles on a region holding the first two shops.
		screen.cameraIdleListener.onCameraIdle();
		// Gives the screen 1.5 s of looper time to load and place its markers and cards.
		idle(1500);

		// Two markers, one per shop in view; the shop at 36.5/140.5 gets none.
		assertEquals(2, markers.size());
		ViewPager pager = activity.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.text_no_shop_found).getVisibility());

		// A tap on the second shop's marker turns the pager to its card.
		assertTrue(screen.onMarkerClick(new Marker((com.google.android.gms.internal.maps.zzah) markers.get(1))));
		// The pager scroll is given 0.5 s; item 1 is the second card.
		idle(500);
		assertEquals(1, pager.getCurrentItem());

		// With one shop in view its detail opens (an installed shop's move); the list button asks for the list.
		visible = new LatLngBounds(new LatLng(35.0, 139.0), new LatLng(35.015, 139.015));
		// The narrower bounds, up to 35.015/139.015, hold only the first shop; the second at
		// 35.02/139.02 is outside.
		screen.cameraIdleListener.onCameraIdle();
		idle(1500);
		assertTrue(activity.moves.contains("move_shop_details_apple_car"));
		((ViewGroup) activity.findViewById(R.id.navigation)).getChildAt(2).performClick();
		// Child 2 of the navigation bar is the list button.
		assertEquals("search_all_app_apple_car", activity.moves.get(activity.moves.size() - 1));
	}

	@Test
	public void aShopIconThatFailsToLoadLeavesTheOtherShopsTheirMarkers() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build the icon addresses.
		HttpServer icons = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		icons.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// missing.png gets 404, every other path 200; -1 sends no body in either case.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing.png") ? 404 : 200, -1);
			exchange.close();
		});
		icons.start();
		try {
			activity = Robolectric.buildActivity(ShopListTest.Recording.class).setup().get();
			String address = "http://localhost:" + icons.getAddress().getPort();
			insert(1, "A1", "麺屋一番", 35.01f, 139.01f, address + "/missing.png");
			insert(2, "B2", "そば処二番", 35.02f, 139.02f, address + "/icon.png");
			openReadyMap().cameraIdleListener.onCameraIdle();
			idle(1500);
			// The failed icon still leaves both shops a marker.
			assertEquals(2, markers.size());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			icons.stop(0);
		}
	}

	@Test
	public void leavingTheMapBeforeItsMarkersLoadOnlyHidesTheSpinner() {
		activity = Robolectric.buildActivity(ShopListTest.Recording.class).setup().get();
		insert(1, "A1", "麺屋一番", 35.01f, 139.01f);
		RenneNiaMapFragment screen = openReadyMap();
		screen.cameraIdleListener.onCameraIdle();
		// Leaves the map before the looper runs, so the marker work set off by the camera idle
		// runs after the screen is gone.
		activity.goBack();
		idle(1500);
		// No marker is added for the left screen, and the spinner ends hidden.
		assertEquals(0, markers.size());
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
	}
}
