/*
 * Shows the shops from the activity's cart repository as pins on a map, with a swipeable strip of
 * shop cards underneath that follows the pins. Once the map is ready, initMap centers the camera
 * on the current location. Each time the camera comes to rest, filterVisibleShops collects the
 * shops inside the visible bounds; when that set changes or is empty, refreshShops clears the map
 * and later calls loadMarkers. loadMarkers fetches or reuses each shop's icon, draws it into a pin
 * with a drop shadow, adds the markers and then rebuilds the pager through showShopList. A pin tap
 * or a card swipe enlarges that pin to full size and shrinks the previous one to 80%, while the
 * flags markerSelected and skipPageSelect decide whether a page change also re-selects a pin.
 */
package rennenia.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.marker.MarkerHelper;
import app.model.AppConfig;
import app.model.AppItem;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import app.shopedit.ShopPagerAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.common.fragment.AbstractCommonFragment;
import jp.gartador.sobaman.common.method.BitmapScaler;
import jp.gartador.sobaman.common.method.ViewPager;

/**
 * Serves as its own map-ready, my-location and marker-click listener. The hosted MapView gets its
 * lifecycle calls (create, start, resume, pause, low memory, destroy, save state) only when the
 * overrides below forward them.
 */
public class RenneNiaMapFragment extends AbstractCommonFragment implements OnMapReadyCallback,
		GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener,
		GoogleMap.OnMarkerClickListener {
	RootActivityImpl activity;
	DisplayMetrics displayMetrics;
	private MapView mapView;
	private GoogleMap googleMap;
	private Bitmap pinBitmap;
	Bitmap noImageBitmap;
	private ViewPager shopPager;
	private ShopPagerAdapter shopAdapter;
	private TextView noShopText;
	/**
	 * Every marker added is registered with this shared helper, and pin selection is cleared or
	 * refreshed through it whenever pins change.
	 */
	private MarkerHelper markerHelper = MarkerHelper.getInstance();
	/**
	 * Set once the list button has requested the list screen; while it stays true, further taps on
	 * that button do nothing.
	 */
	public boolean listOpened = false;
	/**
	 * Counter for the do-while in loadMarkers; when that loop ends it equals the number of
	 * markers.
	 */
	int markerIndex = 0;
	// 自動遷移:地図:設定から戻ったらハンドリングフラグ
	boolean returnedFromSettings = false;

	/**
	 * Index into markers of the pin currently shown at 100%. refreshShops resets it to 0, matching
	 * loadMarkers, which draws the first pin at full size.
	 */
	private int selectedPosition = 0;
	/**
	 * True after a pin tap, so the page change that tap causes only records the position and does
	 * not resize pins a second time; any touch on the pager clears it.
	 */
	private boolean markerSelected = false;
	/**
	 * Set by refreshShops and cleared only by a touch on the pager, so page changes that happen
	 * before the user touches the strip do not re-select pins.
	 */
	private boolean skipPageSelect = false;
	/**
	 * Every shop from the repository, loaded in initMap; visibleShops is the subset inside the
	 * current camera bounds, and it is the list that loadMarkers and the pager read.
	 */
	private ArrayList<AppItem> allShops = new ArrayList<>();
	private ArrayList<AppItem> visibleShops = new ArrayList<>();
	/**
	 * Built in visibleShops order by loadMarkers. Index i in markers and index i in googleMarkers
	 * are the same pin, and pager positions are used directly as indices into markers.
	 */
	private List<ShopMarker> markers = new ArrayList<>();
	private List<Marker> googleMarkers = new ArrayList<>();
	/**
	 * Decoded icons keyed by icon URL, kept across refreshes so each URL is fetched once. A failed
	 * fetch stores null, which get() cannot tell apart from a missing key, so that URL is fetched
	 * again on the next load.
	 */
	private HashMap<String, Bitmap> downloadedIcons = new HashMap<>();
	/**
	 * Full-size shadowed pin bitmaps, keyed by icon URL or by "SHOP_NO_ICON" for shops drawn with
	 * the no-image picture. Every 80% and 100% version is cut from these originals, so repeated
	 * selection never shrinks a pin cumulatively.
	 */
	private HashMap<String, Bitmap> scaledIcons = new HashMap<>();
	/**
	 * The pin currently at full size, shrunk back when another pin is chosen; it is null right
	 * after a refresh.
	 */
	private ShopMarker selectedMarker = null;

	RelativeLayout rootView;

	/**
	 * The platform needs a public no-argument constructor to recreate a fragment.
	 */
	public RenneNiaMapFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView stores its own state in the same bundle and receives it again through
		// mapView.onCreate in onCreateView.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		mapView.onStart();
	}

	/**
	 * Caches the host, cast to RootActivityImpl, and its display metrics for use throughout; the
	 * cast fails here if the host is any other type.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.tag = "RenneNiaMapFragment";
		activity = (RootActivityImpl) getActivity();
		displayMetrics = getActivity().getResources().getDisplayMetrics();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (container == null) {
			// fragment が表示されていな場合
			return null;
		}

		// The view is built only once and reused whenever the fragment's view is recreated. A view
		// can have only one parent, so it is detached from its old parent before being returned.
		if (rootView != null) {
			ViewGroup viewParent = (ViewGroup) rootView.getParent();
			if (viewParent != null) {
				viewParent.removeView(rootView);
			}
			return rootView;
		}

		rootView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_omise_search_map, null);
		rootView.setBackgroundColor(Color.WHITE);


		// ボーダーサイズ評価
		int borderSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics) / activity.scale);

		// borderSize above is one dp in pixels divided by activity.scale, truncated to an integer.
		// With 3 px per dp and a scale of 1.5 it is 2, so the back button margin is 8 px and the
		// pager sits 60 px above the bottom. A scale larger than the pixels-per-dp value makes it
		// 0.
		FrameLayout navigation = rootView.findViewById(R.id.navigation);
		// Navigation images are read as files under the activity's common directory, and each one
		// goes through scaleForDensity before use.
		String path = activity.getCommonDirPath() + "omiseapp/nav_bar_bg.png";
		Bitmap bitmap = AssetBitmapLoader.loadBitmap(new File(path).getAbsolutePath());

		bitmap = scaleForDensity(bitmap);
		navigation.setBackground(new BitmapDrawable(getResources(), bitmap));

		TextView titleView = new TextView(getActivity());
		titleView.setTextColor(Color.WHITE);
		titleView.setText("地図から探す");
		titleView.setTypeface(null, Typeface.BOLD);
		LayoutParams titleViewLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		titleViewLayoutParams.gravity = Gravity.CENTER;
		titleView.setLayoutParams(titleViewLayoutParams);
		navigation.addView(titleView);


		path = activity.getCommonDirPath() + "omiseapp/nav_icon_back.png";
		Bitmap back = AssetBitmapLoader.loadBitmap(new File(path).getAbsolutePath());
		back = scaleForDensity(back);

		LayoutParams backButtonLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);

		backButtonLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
		backButtonLayoutParams.leftMargin = 4 * borderSize;

		ImageView backButton = new ImageView(getActivity());
		backButton.setImageBitmap(back);
		backButton.setLayoutParams(backButtonLayoutParams);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the activity to move back, using this fragment's tag as the source of the
				// request.
				activity.requestMove(tag, "page_back", null);
			}
		});
		navigation.addView(backButton);

		path = activity.getCommonDirPath() + "omiseapp/nav_icon_list.png";
		Bitmap list = AssetBitmapLoader.loadBitmap(new File(path).getAbsolutePath());
		list = scaleForDensity(list);
		LayoutParams listButtonLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);

		listButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		listButtonLayoutParams.rightMargin = 4 * borderSize;

		ImageView listButton = new ImageView(getActivity());
		listButton.setImageBitmap(list);
		listButton.setLayoutParams(listButtonLayoutParams);
		listButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard limits repeated taps to one move request and one loading dialog, until
				// listOpened is set back to false elsewhere.
				if (!listOpened) {
					listOpened = true;
					helper.requestMove(tag, "search_all_app_apple_car", null);
					activity.showLoadingDialog(true);
				}
			}
		});
		navigation.addView(listButton);

		this.shopPager = rootView.findViewById(R.id.viewpager);
		// The pager height is a fifth of getTouchScaleX(), truncated; the no-shop text below uses
		// the same height, so it fills the same band.
		LayoutParams pagerLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (activity.getTouchScaleX() * 0.2));
		pagerLayoutParams.gravity = Gravity.BOTTOM;
		pagerLayoutParams.bottomMargin = 30 * borderSize;
		shopPager.setLayoutParams(pagerLayoutParams);
		shopPager.setPageMargin(5 * borderSize);

		shopPager.setOnTouchListener(new OnTouchListener() {
			int x, y;
			// Pixels the finger must travel along one axis before the drag is classed as vertical
			// or horizontal.
			int track = 30;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any finger contact hands page-driven selection back to the user, so a page the
				// user swipes to re-selects its pin.
				markerSelected = false;
				skipPageSelect = false;

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x = (int) event.getRawX();
						y = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						int x2 = (int) event.getRawX();
						int y2 = (int) event.getRawY();
						int distanceX = Math.abs(x2 - x);
						int distanceY = Math.abs(y2 - y);
						// A mostly vertical drag lets the parent take the gesture; a mostly
						// horizontal drag past 30 px stops the parent from intercepting, so the
						// swipe stays with the pager. For example, a move of 40 px across and 10
						// px down counts as horizontal.
						if (distanceY > distanceX && distanceY > track) {
							shopPager.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						} else if (distanceX > distanceY && distanceX > track) {
							shopPager.getParent().requestDisallowInterceptTouchEvent(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						shopPager.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				// Returning false lets the pager run its own touch handling after this listener.
				return false;
			}
		});
		shopPager.setOnPageChangeListener(pageChangeListener);
		noShopText = rootView.findViewById(R.id.text_no_shop_found);
		LayoutParams noShopLayoutParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, (int) (activity.getTouchScaleX() * 0.2));
		noShopLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

		noShopText.setLayoutParams(noShopLayoutParams);
		// Base size 14, multiplied by the activity's getTouchScaleZ() factor.
		noShopText.setTextSize(activity.getTouchScaleZ() * 14);
		noShopText.setTextColor(Color.rgb(34, 34, 34));
		noShopText.setText(getResources().getString(R.string.app_search_map_not_found_shop));
		noShopText.setVisibility(View.GONE);

		// The pin bitmap's width sets the size of every shop icon drawn inside it, so it must be
		// loaded before noImageBitmap is resized.
		this.pinBitmap = AssetBitmapLoader.loadBitmap(new File(activity.getCommonDirPath() + "omiseapp/map_pin.png").getAbsolutePath());
		if (activity.getTouchScaleZ() != 1.0f) {
			this.pinBitmap = BitmapScaler.scale(this.pinBitmap, this.pinBitmap.getWidth() * activity.getTouchScaleZ(), this.pinBitmap.getHeight() * activity.getTouchScaleZ());
		}
		this.noImageBitmap = AssetBitmapLoader.loadBitmap(new File(activity.getCommonDirPath() + "news/news_list_no_img.png").getAbsolutePath());
		// Resized to a square 0.8 of the pin width; with a 50 px pin this gives a 40×40 image.
		this.noImageBitmap = resizeBitmap(noImageBitmap, (int) (this.pinBitmap.getWidth() * 0.8), (int) (this.pinBitmap.getWidth() * 0.8));

		mapView = rootView.findViewById(R.id.map_view);
		// The MapView needs onCreate before getMapAsync; onMapReady then receives the map and
		// continues setup.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);

		return rootView;
	}

	@Override
	@SuppressLint("MissingPermission")
	public void onMapReady(GoogleMap googleMap) {
		// The my-location layer is switched on only when permission has been granted, while its
		// button setting is enabled either way; after that, initMap needs this.googleMap to be
		// set.
		this.googleMap = googleMap;
		if (BitmapScaler.hasLocationPermission(activity)) {
			this.googleMap.setMyLocationEnabled(true);
		}
		this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		this.googleMap.setOnMarkerClickListener(this);
		this.googleMap.setMinZoomPreference(1);
		this.googleMap.getUiSettings().setZoomControlsEnabled(false);
		initMap();
	}

	/**
	 * Builds a draggable marker with the given bitmap and title, then registers it with
	 * markerHelper before returning it.
	 */
	private Marker addMarker(LatLng position, Bitmap icon, String title) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.draggable(true);
		markerOption.position(position);
		markerOption.title(title);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(icon));
		Marker marker = this.googleMap.addMarker(markerOption);
		markerHelper.register(marker, this.googleMap);
		return marker;
	}

	/**
	 * Renders the custom_marker layout, with the pin as its background and the icon inside, into a
	 * bitmap. Because the view is never attached to a window, it has to be measured with
	 * UNSPECIFIED, which gives its natural size, and laid out by hand before it can be drawn.
	 */
	private Bitmap createMarkerIcon(Bitmap icon) {
		View customMarker = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker, null);
		FrameLayout pin = customMarker.findViewById(R.id.map_pin);

		pin.setBackground(new BitmapDrawable(getResources(), pinBitmap));
		ImageView imageView = customMarker.findViewById(R.id.shop_icon);
		imageView.setImageBitmap(icon);
		customMarker.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		customMarker.layout(0, 0, customMarker.getMeasuredWidth(), customMarker.getMeasuredHeight());
		customMarker.buildDrawingCache();
		Bitmap markerBitmap = Bitmap.createBitmap(customMarker.getMeasuredWidth(), customMarker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(markerBitmap);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		Drawable drawable = customMarker.getBackground();
		if (drawable != null) {
			drawable.draw(canvas);
		}
		customMarker.draw(canvas);

		return markerBitmap;
	}

	/**
	 * Requires onMapReady to have run, since it uses googleMap. It reads every shop, refreshes the
	 * activity's location and places the camera on those coordinates at zoom 12.
	 */
	private void initMap() {
		checkLocationEnabled();
		allShops.clear();
		allShops.addAll(activity.cartRepository.getShops());
		activity.refreshLocation();
		LatLng latLng = new LatLng(activity.currentLatitude, activity.currentLongitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
		googleMap.setOnCameraMoveListener(cameraMoveListener);
		googleMap.setOnCameraIdleListener(cameraIdleListener);
		mapView.onResume();
	}

	GoogleMap.OnCameraMoveListener cameraMoveListener = new GoogleMap.OnCameraMoveListener() {
		@Override
		public void onCameraMove() {
		}
	};

	/**
	 * Runs each time the camera settles after a pan, a zoom or a programmatic move; it is the only
	 * route in this class that reloads pins.
	 */
	GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
		@Override
		public void onCameraIdle() {
			filterVisibleShops();
		}
	};


	/**
	 * Hides the loading dialog and rebuilds the pager. The slide-in animation plays only while the
	 * fragment is visible.
	 */
	private void showShopList() {
		activity.showLoadingDialog(false);
		updatePager();
		if (this.shopPager != null && this.isVisible()) {
			shopPager.setVisibility(View.VISIBLE);
			shopPager.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_left_enter));
		}
	}

	ViewPager.PageChangeListener pageChangeListener = new ViewPager.PageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int pagePos, float positionOffset, int positionOffsetPixels) {
			// With exactly one visible shop, any scroll event on the pager opens that shop's
			// detail screen.
			if (visibleShops.size() == 1) {
				openShopDetail(visibleShops.get(0));
			}
		}

		@Override
		public void onPageSelected(int pagePos) {
			// With two or more shops, a page change selects its pin, unless a pin tap caused it
			// (then only the position is stored) or no touch has occurred since the last refresh.
			if (visibleShops.size() > 1) {
				if (!markerSelected) {
					if (!skipPageSelect) {
						selectMarker(pagePos);
					}
				} else {
					selectedPosition = pagePos;
				}
			}
		}
	};

	/**
	 * Chooses the detail screen and its arguments for a shop and asks the activity to move there.
	 */
	private void openShopDetail(AppItem shop) {
		Bundle argument;
		String screenCode;

		if (shop.getShopCode().equals("")) {
			// 未登録アプリ
			argument = new Bundle();
			argument.putSerializable("SHOP", shop);
			screenCode = "move_shop_details_not_registered_apple_car";
		} else {
			// 登録済みアプリ
			argument = new Bundle();
			argument.putBoolean("REGISTER", false);
			argument.putSerializable("SHOP", shop);
			argument.putString("SHOP_CODE", shop.getShopCode());
			argument.putInt("APP_ID", shop.getAppId());

			//登録済みのアプリをハンドリングして渡す
			String arrayShop = AppPreferences.getInstance(activity.getApplicationContext()).getArrayShop();
			// Parses the saved list from preferences with Gson. REGISTER becomes true when any
			// saved item has the same shop code; a null result leaves it false.
			List<AppItem> items = new Gson().fromJson(arrayShop, new TypeToken<List<AppItem>>() {
			}.getType());
			if (items != null && !items.equals("")) {
				for (int j = 0; j < items.size(); j++) {
					if (shop.getShopCode().equals(items.get(j).getShopCode())) {
						argument.putBoolean("REGISTER", true);
					}
				}
			}
			screenCode = "move_shop_details_apple_car";
		}

		// The move is reported under the tag "ShopBannerRenneNiaAdapter" rather than under this
		// fragment's tag.
		activity.requestMove("ShopBannerRenneNiaAdapter", screenCode, argument);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping rootView makes the next onCreateView inflate a new layout instead of reusing
		// this one.
		if (rootView != null) {
			rootView = null;
		}
		mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}


	/**
	 * Selects the tapped pin: scrolls the pager to its page, shrinks the previous pin to 80% and
	 * enlarges this one to 100%.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Position in googleMarkers, which is also the pin's index in markers and its page in the
		// pager.
		int position = googleMarkers.indexOf(marker);

		markerSelected = true;
		int borderSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics) / activity.scale);
		markerHelper.clearSelection();
		// markerSelected is set before this scroll, so if the scroll fires onPageSelected, that
		// callback only records the position.
		shopPager.scrollToItem(position, true);
		if (this.selectedMarker != null) {
			Bitmap scaled80 = scaleBitmap(this.scaledIcons.get(this.selectedMarker.getShopCode()), 80.0f);
			Marker prevMarker = this.selectedMarker.getMarker();
			// An anchor of (0.5, 1.0) is the bottom center of the icon, so the pin's tip stays on
			// the shop's coordinate while its size changes.
			prevMarker.setAnchor(0.5f, 1.0f);
			prevMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaled80));
		}
		ShopMarker shopMarker = markers.get(position);
		Bitmap scaledBitmap = scaleBitmap(this.scaledIcons.get(shopMarker.getShopCode()), 100.0f);
		shopMarker.setScaledIcon(scaledBitmap);
		Marker googleMarker = shopMarker.getMarker();
		googleMarker.setAnchor(0.5f, 1.0f);
		googleMarker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledBitmap));
		this.selectedMarker = shopMarker;
		// Returning true consumes the tap, so the map does not apply its default marker-click
		// behavior.
		return true;
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false keeps the map's default behavior of moving the camera to the user's
		// location.
		return false;
	}

	@Override
	public void onMyLocationClick(Location location) {

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		if (activity != null) {
			// リクエスト中フラグ関連の解除
			activity.requestPending = false;
			activity.clearPendingFlag();

			// コールリトライカウントの解除
			activity.callRetryCount = 0;

			if (activity.navigationController != null) {
				activity.navigationController.setStateA(3) ;
				activity.navigationController.setStateB(3) ;
				activity.navigationController.setStateC(4) ;
				activity.navigationController.setStateD(4) ;
			}

			if(activity.detailFragment != null){
				activity.setFragmentVisible(false);
			}

			if(returnedFromSettings){
				// 設定から戻ったら現在地を再取得する
				activity.showLoadingDialog(true);
				// After returning from location settings, waits 7 s, reads the location again and
				// recenters the map. If either coordinate is 0, the camera stays where it is and
				// this hide call is skipped.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.refreshLocation();
						if(activity.currentLatitude != 0 && activity.currentLongitude != 0){
							LatLng latLng = new LatLng(activity.currentLatitude, activity.currentLongitude);
							googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
							activity.showLoadingDialog(false);
						}
					}
				}, 7000);
			}
			// ダイアログを外す
			activity.showLoadingDialog(false);
		}
	}

	/**
	 * Does nothing when there are no markers. Otherwise it shrinks the pin at selectedPosition to
	 * 80%, then enlarges the pin at position to 100%; both versions are cut from the full-size
	 * bitmap in scaledIcons.
	 */
	private void selectMarker(int position) {
		if (markers.size() <= 0) {
			return;
		}
		ShopMarker shopMarker;
		Marker marker;
		Bitmap scaledIcon;

		if (this.selectedPosition != -1) {
			shopMarker = markers.get(this.selectedPosition);
			scaledIcon = scaleBitmap(this.scaledIcons.get(shopMarker.getShopCode()), 80.0f);
			shopMarker.setScaledIcon(scaledIcon);
			marker = shopMarker.getMarker();
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledIcon));
			marker.setAnchor(0.5f, 1.0f);
			// markerHelper is told about each icon change so it can update the pin it tracks.
			markerHelper.refreshMarker(marker);
		}
		this.selectedPosition = position;
		shopMarker = markers.get(position);
		scaledIcon = scaleBitmap(this.scaledIcons.get(shopMarker.getShopCode()), 100.0f);
		shopMarker.setScaledIcon(scaledIcon);
		marker = shopMarker.getMarker();
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(scaledIcon));
		markerHelper.refreshMarker(marker);
		this.selectedMarker = shopMarker;
	}

	/**
	 * Multiplies both sides by getTouchScaleZ() and skips the work when the factor is exactly 1.0;
	 * for example, 40×40 at 1.5 becomes 60×60.
	 */
	private Bitmap scaleForDensity(Bitmap bitmap) {
		if (activity.getTouchScaleZ() != 1.0f) {
			bitmap = BitmapScaler.scale(bitmap, bitmap.getWidth() * activity.getTouchScaleZ(),
					bitmap.getHeight() * activity.getTouchScaleZ());
		}
		return bitmap;
	}

	/**
	 * percent is out of 100, and sizes are truncated: 80 applied to 57×75 gives 45×60.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, float percent) {
		percent /= 100;
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * percent), (int) (bitmap.getHeight() * percent), true);
	}


	/**
	 * Replaces the pager contents. With shops present, a new adapter is built from visibleShops
	 * and markers and page 0 is centered, matching the first pin drawn at 100%. With none, it
	 * shows the no-shop text on a white background instead.
	 */
	private void updatePager() {
			this.shopPager.removeAllViews();
			if (visibleShops.size() > 0) {
				noShopText.setVisibility(View.GONE);
				shopAdapter = new ShopPagerAdapter(getContext(), visibleShops, markers);
				shopPager.setAdapter(shopAdapter);
				shopPager.setOffscreenPageLimit(1);
				shopPager.refresh();
				shopPager.setCurrentItemInCenter(0);
				shopPager.setBackground(null);
			} else {
				shopPager.setBackgroundColor(Color.WHITE);
				noShopText.setVisibility(View.VISIBLE);
				noShopText.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_left_enter));
			}
	}


	/**
	 * Clears every pin and the selection state, then after 1 s builds pins for visibleShops. The
	 * loading dialog stays up until showShopList hides it or the screen is gone.
	 */
	private void refreshShops() {
		this.googleMap.clear();
		markers.clear();
		this.selectedMarker = null;
		this.selectedPosition = 0;
		// Prevents the pager rebuild that follows from re-selecting pins before the user touches
		// the strip.
		this.skipPageSelect = true;

		activity.showLoadingDialog(true);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// A screen left before the markers load only ends the loading state.
				if (getActivity() == null) {
					activity.showLoadingDialog(false);
					return;
				}
				loadMarkers(visibleShops);
			}
		}, 1000);
	}

	/**
	 * Recomputes visibleShops from allShops and the current camera bounds.
	 */
	private void filterVisibleShops() {
		activity.refreshLocation();
		LatLngBounds visibleRegion = googleMap.getProjection().getVisibleRegion().latLngBounds;
		int shopCount = this.allShops.size();
		// Copy of the previous list, taken before clearing, so the new result can be compared with
		// it.
		ArrayList<AppItem> oldVisible = new ArrayList<AppItem>();
		oldVisible.addAll(visibleShops);
		visibleShops.clear();
		for (int i = 0; i < shopCount; i++) {
			AppItem shop = allShops.get(i);
			LatLng coordinate = new LatLng(shop.getLatitude(), shop.getLongitude());
			if (visibleRegion.contains(coordinate)) {
				visibleShops.add(shop);
			}
		}
		// The comparison uses List.equals, element by element and in order. An unchanged,
		// non-empty set leaves the pins as they are; an empty set always reloads, so the no-shop
		// text is shown again after the load.
		if (!oldVisible.equals(visibleShops) || visibleShops.size() == 0) {
			Log.d("Number of shop", String.valueOf(visibleShops.size()));
			if (this.shopPager != null) {
				shopPager.setVisibility(View.GONE);
			}
			noShopText.setVisibility(View.GONE);
			refreshShops();
			markerHelper.clearSelection();
		}
	}

	/**
	 * Builds one ShopMarker per item, icon first, then adds the Google markers and schedules
	 * showShopList. The items must be in the same order as visibleShops so that pins match pager
	 * pages.
	 */
	private void loadMarkers(List<AppItem> items) {
		List<ShopMarker> loadedMarkers = new ArrayList<>();
		try {
			if (items != null) {
				if (items.size() > 0) {
					Bitmap icon;
					for (int i = 0; i < items.size(); i++) {
						AppItem item = items.get(i);
						// Shops with an empty icon URL get the no-image picture, and no network
						// request is made for them.
						if (item.getIconUrl().equals("")) {
							ShopMarker shopMarker = new ShopMarker(new LatLng(item.getLatitude(), item.getLongitude()), this.noImageBitmap, item.getName(), "SHOP_NO_ICON");
							Bitmap markerIcon = createMarkerIcon(resizeBitmap(this.noImageBitmap, (int) (this.pinBitmap.getWidth() * 0.88), (int) (this.pinBitmap.getWidth() * 0.88)));
							Bitmap shadowedIcon = createShadowBitmap(markerIcon, markerIcon.getHeight(), markerIcon.getWidth(), Color.rgb(127, 127, 127), 5, 0, 5);
							this.scaledIcons.put("SHOP_NO_ICON", shadowedIcon);
							loadedMarkers.add(shopMarker);
							continue;
						}

						// Downloads an icon only when its URL has no non-null cached bitmap.
						if (this.downloadedIcons.get(item.getIconUrl()) == null) {
							String userID = AppConfig.getInstance().getUserId();
							String password = AppConfig.getInstance().getUserPass();
							URL url = new URL(item.getIconUrl());
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setRequestMethod("GET");
							// HTTP Basic authentication uses the credentials from AppConfig;
							// NO_WRAP keeps line breaks out of the Base64 value, because a header
							// value cannot contain them.
							String userpass = userID + ":" + password;
							String encoded = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
							connection.setRequestProperty("Authorization", "Basic " + encoded);
							// Connect and read are limited to 30 s each.
							connection.setConnectTimeout(30000);
							connection.setReadTimeout(30000);
							connection.setDoInput(true);
							connection.setDoOutput(false);
							// The main thread may not use the network: the icon is read on a worker
							// thread. One that fails gets the no-image marker, and the loop goes on.
							try {
								icon = CompletableFuture.supplyAsync(() -> {
									try (InputStream is = (InputStream) connection.getContent()) {
										return BitmapFactory.decodeStream(is);
									} catch (IOException ex) {
										throw new UncheckedIOException(ex);
									}
								}).get();
							} catch (ExecutionException | InterruptedException ex) {
								ex.printStackTrace();
								icon = null;
							}
							// The decoded bitmap, or null when the fetch failed, is cached under
							// its URL.
							this.downloadedIcons.put(item.getIconUrl(), icon);
						} else {
							icon = this.downloadedIcons.get(item.getIconUrl());
						}
						ShopMarker shopMarker;
						if (icon != null) {
							shopMarker = new ShopMarker(new LatLng(item.getLatitude(), item.getLongitude()), icon, item.getName(), item.getIconUrl());
							// Pipeline for an icon: stretch it to a square 0.88 of the pin width
							// (44×44 for a 50 px pin), place it inside the pin, then add a shadow
							// 5 px below. The result is stored as the full-size original under the
							// URL.
							Bitmap markerIcon = createMarkerIcon(resizeBitmap(shopMarker.getIcon(), (int) (this.pinBitmap.getWidth() * 0.88), (int) (this.pinBitmap.getWidth() * 0.88)));
							Bitmap shadowedIcon = createShadowBitmap(markerIcon, markerIcon.getHeight(), markerIcon.getWidth(), Color.rgb(127, 127, 127), 5, 0, 5);
							this.scaledIcons.put(item.getIconUrl(), shadowedIcon);
						} else {
							shopMarker = new ShopMarker(new LatLng(item.getLatitude(), item.getLongitude()), this.noImageBitmap, item.getName(), "SHOP_NO_ICON");
							Bitmap markerIcon = createMarkerIcon(resizeBitmap(this.noImageBitmap, (int) (this.pinBitmap.getWidth() * 0.88), (int) (this.pinBitmap.getWidth() * 0.88)));
							Bitmap shadowedIcon = createShadowBitmap(markerIcon, markerIcon.getHeight(), markerIcon.getWidth(), Color.rgb(127, 127, 127), 5, 0, 5);
							this.scaledIcons.put("SHOP_NO_ICON", shadowedIcon);
						}
						loadedMarkers.add(shopMarker);
					}
				}
			}
		} catch (IOException ex) {
			// Reached when the URL is malformed or the connection cannot be opened. The loop stops
			// at that shop, and the markers built so far are still placed below.
			ex.printStackTrace();
		}

		this.markers = loadedMarkers.size() > 0 ? new ArrayList<>(loadedMarkers) : new ArrayList<ShopMarker>();
		this.googleMarkers.clear();

		ShopMarker shopMarker;
		// Starting at -1 and incrementing before the bounds check means the final pass, with
		// markerIndex equal to the size, adds nothing and ends the loop. Index 0 is drawn at 100%
		// and the others at 80%.
		markerIndex = -1;
		if (this.markers.size() > 0) {
			do {
				++markerIndex;
				if (markerIndex < this.markers.size()) {
					shopMarker = this.markers.get(markerIndex);
					Bitmap scaledIcon = scaledIcons.get(shopMarker.getShopCode());
					if (scaledIcon != null) {
						scaledIcon = scaleBitmap(scaledIcon, markerIndex == 0 ? 100.0f : 80.0f);
					}
					shopMarker.setScaledIcon(scaledIcon);
					shopMarker.setMarker(addMarker(shopMarker.getPosition(), shopMarker.getScaledIcon(), shopMarker.getTitle()));
					this.googleMarkers.add(shopMarker.getMarker());
				}
			} while (markerIndex < this.markers.size());
		}
		// The pager is rebuilt 300 ms after the pins have been added.
		new Handler(Looper.getMainLooper()).postDelayed(() -> showShopList(), 300);
	}


	/**
	 * Stretches the bitmap to exactly width×height, ignoring its aspect ratio: a 120×90 image
	 * resized to 44×44 is scaled by about 0.37 across and about 0.49 down.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix matrix = new Matrix();
		float scaleWidth = (float) width / w;
		float scaleHeight = (float) height / h;
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
	}

	/**
	 * Returns a shadowWidth×shadowHeight bitmap with the body fitted inside and a blurred shadow
	 * offset by (dx, dy). Note that height comes before width in the parameters.
	 */
	public Bitmap createShadowBitmap(Bitmap body, int shadowHeight, int shadowWidth, int shadowColor, int shadowSize, float dx, float dy) {
		Bitmap shadow = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);
		Matrix scaleToFit = new Matrix();
		RectF src = new RectF(0, 0, body.getWidth(), body.getHeight());
		RectF dst = new RectF(0, 0, shadowWidth - dx, shadowHeight - dy);
		// The body is fitted, keeping its aspect ratio and centered, into the area left after the
		// offset. For a 60×80 icon with dy 5, the target is 60×75, the scale is 0.9375 and the
		// body becomes about 56×75, centered across.
		scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		Matrix dropShadow = new Matrix(scaleToFit);
		dropShadow.postTranslate(dx, dy);
		//  Draw shadow image
		Canvas maskCanvas = new Canvas(shadow);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskCanvas.drawBitmap(body, scaleToFit, paint);
		// Change paint to src-out
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		maskCanvas.drawBitmap(body, dropShadow, paint);
		// Create a blur maskFilter
		BlurMaskFilter filter = new BlurMaskFilter(
				shadowSize, BlurMaskFilter.Blur.NORMAL);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(shadowColor);
		paint.setMaskFilter(filter);
		paint.setFilterBitmap(true);
		Bitmap ret = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
		Canvas retCanvas = new Canvas(ret);
		//  Draw shadow with blur
		retCanvas.drawBitmap(shadow, 0, 0, paint);
		//  Draw original image
		retCanvas.drawBitmap(body, scaleToFit, null);
		// The temporary alpha mask is not part of the result, so its memory is released here.
		shadow.recycle();
		return ret;
	}

	/**
	 * Checks the GPS and network providers, treating an exception from either as disabled. When
	 * both are off, it shows a dialog that can open the location settings.
	 */
	public void checkLocationEnabled() {
		LocationManager locationManager = (LocationManager) this.getContext().getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false;
		boolean networkEnabled = false;

		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}

		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		if (!gpsEnabled && !networkEnabled) {
			String dialog_confirm = getResources().getString(R.string.dialog_confirm);
			String enableLocationMessage = getResources().getString(R.string.app_search_enable_location);
			String appTitle = getResources().getString(R.string.app_name);
			String locationOnLabel = getResources().getString(R.string.button_location_on);
			String locationOffLabel = getResources().getString(R.string.button_location_off);

			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// The app name is wrapped in full-width quotation marks in front of the message.
			builder.setMessage("＂" + appTitle + "＂" + enableLocationMessage);

			builder.setPositiveButton(locationOnLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 位置情報設定画面を開く
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					getContext().startActivity(intent);
					// Marks that the settings screen was opened, so onResume re-reads the location
					// and recenters the map.
					returnedFromSettings = true;
				}
			});

			builder.setNegativeButton(locationOffLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		}
	}

	/**
	 * Holds one pin's data: its position, source icon and title, the resized icon currently shown,
	 * and the Google marker created for it.
	 */
	public class ShopMarker {

		private LatLng position;
		private Bitmap icon;
		private String title;
		/**
		 * Holds the icon URL, or "SHOP_NO_ICON", and serves as the key into scaledIcons; it is not
		 * the shop's own code.
		 */
		private String shopCode;
		/**
		 * The 80% or 100% version currently shown; it is replaced whenever the pin's selection
		 * changes.
		 */
		private Bitmap scaledIcon;
		private Marker marker;

		ShopMarker(LatLng position, Bitmap icon, String title, String shopCode) {
			this.position = position;
			this.icon = icon;
			this.title = title;
			this.shopCode = shopCode;
		}

		public Bitmap getIcon() {
			return icon;
		}

		public String getShopCode() {
			return shopCode;
		}

		public Marker getMarker() {
			return marker;
		}

		public Bitmap getScaledIcon() {
			return this.scaledIcon;
		}

		public LatLng getPosition() {
			return position;
		}

		public String getTitle() {
			return title;
		}

		public void setMarker(Marker marker) {
			this.marker = marker;
		}

		public void setScaledIcon(Bitmap icon) {
			this.scaledIcon = icon;
		}
	}
}
