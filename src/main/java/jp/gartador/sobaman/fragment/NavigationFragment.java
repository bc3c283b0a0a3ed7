package jp.gartador.sobaman.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

/**
 * The header: a title between a left and a right button. Each button has an image type and an
 * action type; a tap sends "navigation_left" or "navigation_right" with the action type to the
 * activity. Left types: 0 the drawer menu, 1 back, 3 none. Right types: 2 the default, 4 none.
 */
public class NavigationFragment extends Fragment {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private View rootView;
	private final ImageButton[] buttons = new ImageButton[2];
	private final int[] actions = {0, 2};
	private final int[] images = {0, 2};
	private TextView titleView;
	private String title = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_navigation, container, false);
		rootView.setBackground(new android.graphics.drawable.BitmapDrawable(getResources(),
				AssetBitmapLoader.loadBitmap(commonDir() + "omiseapp/nav_bar_bg.png")));
		titleView = rootView.findViewById(R.id.navigation_title);
		titleView.setText(title);
		buttons[LEFT] = rootView.findViewById(R.id.navigation_left);
		buttons[RIGHT] = rootView.findViewById(R.id.navigation_right);
		for (int side = LEFT; side <= RIGHT; side++) {
			final int s = side;
			buttons[side].setOnClickListener(v -> ((RootActivityImpl) requireActivity()).onFragmentAction(
					"NavigationFragment", s == LEFT ? "navigation_left" : "navigation_right", actions[s]));
			showImage(side);
		}
		return rootView;
	}

	private String commonDir() {
		return AppPreferences.getInstance(requireContext().getApplicationContext()).getUrlCommonCommon();
	}

	/** Image file of a button type under the common folder, or null for a button that isn't shown. */
	private static String imageName(int type) {
		switch (type) {
		case 0:
			return "omiseapp/nav_icon_list.png";
		case 1:
			return "omiseapp/nav_icon_back.png";
		default:
			return null;
		}
	}

	private void showImage(int side) {
		ImageButton button = buttons[side];
		if (button == null) {
			return;
		}
		String name = imageName(images[side]);
		if (name == null) {
			button.setVisibility(View.INVISIBLE);
			return;
		}
		Bitmap bitmap = AssetBitmapLoader.loadBitmap(commonDir() + name);
		button.setImageBitmap(bitmap);
		button.setVisibility(View.VISIBLE);
	}

	/** Sets the image type of the button on the side (0 left, 1 right). */
	public void setButton(int type, int side) {
		images[side] = type;
		showImage(side);
	}

	/** Sets the action type sent when the button on the side (0 left, 1 right) is tapped. */
	public void setButtonListener(int type, int side) {
		actions[side] = type;
	}

	// The guide's names: image and action types of the left and the right button
	public void setLeftButtonType(int type) {
		setButton(type, LEFT);
	}

	public void setLeftSubButtonType(int type) {
		setButtonListener(type, LEFT);
	}

	public void setRightButtonType(int type) {
		setButton(type, RIGHT);
	}

	public void setRightSubButtonType(int type) {
		setButtonListener(type, RIGHT);
	}

	public int getAction(int side) {
		return actions[side];
	}

	public void setTitle(String text) {
		title = text == null ? "" : text;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setHeaderVisible(boolean visible) {
		if (rootView != null) {
			rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public float getNavigationHeight() {
		return rootView == null ? 0 : rootView.getHeight();
	}

	// The home screen (TopFragment) sets the buttons under these names: State = action, Icon = image.

	public void setLeftState(int type) {
		setButtonListener(type, LEFT);
	}

	public void setLeftIcon(int type) {
		setButton(type, LEFT);
	}

	public void setRightState(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setRightIcon(int type) {
		setButton(type, RIGHT);
	}

	public void restoreState(int type, int side) {
		setButtonListener(type, side);
	}

	public void restoreIcon(int type, int side) {
		setButton(type, side);
	}

	// ---- Shop list, shop editing, map search and car maintenance ----

	public void setSelectedItem(int type, int side) {
		setButton(type, side);
	}

	public void setSelectedText(int type, int side) {
		setButtonListener(type, side);
	}

	public void resetItem(int type) {
		setButton(type, LEFT);
	}

	public void resetText(int type) {
		setButtonListener(type, LEFT);
	}

	public void clearItem(int type) {
		setButton(type, RIGHT);
	}

	public void clearText(int type) {
		setButtonListener(type, RIGHT);
	}


	// ---- In-app browser and code scanners ----
	// Their names for the four types in the order they set them: left image, left action, right
	// image, right action.

	public void setTabState1(int type) {
		setButton(type, LEFT);
	}

	public void setTabState2(int type) {
		setButtonListener(type, LEFT);
	}

	public void setTabState3(int type) {
		setButton(type, RIGHT);
	}

	public void setTabState4(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setLeftVisibility(int type) {
		setButton(type, LEFT);
	}

	public void setRightVisibility(int type) {
		setButtonListener(type, LEFT);
	}

	public void setLeftAction(int type) {
		setButton(type, RIGHT);
	}

	public void setRightAction(int type) {
		setButtonListener(type, RIGHT);
	}

	// The barcode scanner sets the left and right image with setLeftButtonType/setRightButtonType, then these.
	public void setLeftButtonStyle(int type) {
		setButtonListener(type, LEFT);
	}

	public void setRightButtonStyle(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setLeftSlot(int type, int side) {
		setButton(type, side);
	}

	public void setRightSlot(int type, int side) {
		setButtonListener(type, side);
	}

	private float defaultTitleSize;
	private int defaultTitleColor;

	/** A page's own title: its text, size in sp, colour and weight. */
	public void setTitle(String text, float size, int color, boolean bold) {
		setTitle(text);
		if (titleView != null) {
			if (defaultTitleSize == 0) {
				defaultTitleSize = titleView.getTextSize();
				defaultTitleColor = titleView.getCurrentTextColor();
			}
			titleView.setTextSize(size);
			titleView.setTextColor(color);
			titleView.setTypeface(null, bold ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
		}
	}

	/** Drops a page's title and its style. */
	public void clearTitleState() {
		setTitle("");
		if (titleView != null && defaultTitleSize != 0) {
			titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, defaultTitleSize);
			titleView.setTextColor(defaultTitleColor);
			titleView.setTypeface(null, android.graphics.Typeface.NORMAL);
		}
	}

	// ---- News screens ----
	// The news list's names: (type, side) pairs and the defaults of each side (image, action)
	public void selectItem(int type, int side) {
		setButton(type, side);
	}

	public void highlightItem(int type, int side) {
		setButtonListener(type, side);
	}

	public void clearSelection(int type) {
		setButton(type, LEFT);
	}

	public void clearHighlight(int type) {
		setButtonListener(type, LEFT);
	}

	public void clearSubSelection(int type) {
		setButton(type, RIGHT);
	}

	public void clearSubHighlight(int type) {
		setButtonListener(type, RIGHT);
	}

	// The news detail's names: left image, left action, right image, right action
	public void setFriendsTabStatus(int type) {
		setButton(type, LEFT);
	}

	public void setMenuButtonStatus(int type) {
		setButtonListener(type, LEFT);
	}

	public void setMemberButtonStatus(int type) {
		setButton(type, RIGHT);
	}

	public void setNewsButtonStatus(int type) {
		setButtonListener(type, RIGHT);
	}

	// The timeline's names, in the same order
	public void setStage(int type) {
		setButton(type, LEFT);
	}

	public void setMode(int type) {
		setButtonListener(type, LEFT);
	}

	public void setPage(int type) {
		setButton(type, RIGHT);
	}

	public void setLevel(int type) {
		setButtonListener(type, RIGHT);
	}

	// ---- Stamp card (StampFragment): State = action, Icon = image, by side (0 left, 1 right) ----

	public void setTabState(int type, int side) {
		setButtonListener(type, side);
	}

	public void setTabIcon(int type, int side) {
		setButton(type, side);
	}

	public void setFirstTabState(int type) {
		setLeftState(type);
	}

	public void setFirstTabIcon(int type) {
		setLeftIcon(type);
	}

	public void setSecondTabState(int type) {
		setRightState(type);
	}

	public void setSecondTabIcon(int type) {
		setRightIcon(type);
	}

	// ---- Point screens and reservations: their names for the button setters ----

	public void setLeftButtonDefault(int type) {
		setButton(type, LEFT);
	}

	public void setLeftButtonListenerDefault(int type) {
		setButtonListener(type, LEFT);
	}

	public void setRightButtonDefault(int type) {
		setButton(type, RIGHT);
	}

	public void setRightButtonListenerDefault(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setTabLabel(int type, int side) {
		setButtonListener(type, side);
	}

	public void resetNaviIcon(int type) {
		setButton(type, LEFT);
	}

	public void resetNaviLabel(int type) {
		setButtonListener(type, LEFT);
	}

	public void selectNaviIcon(int type) {
		setButton(type, RIGHT);
	}

	public void selectNaviLabel(int type) {
		setButtonListener(type, RIGHT);
	}

	// Left image, left action, right image, right action
	public void setTopBarMode(int type) {
		setButton(type, LEFT);
	}

	public void setBottomBarMode(int type) {
		setButtonListener(type, LEFT);
	}

	// ---- User account screens: the same four settings (left image, left action, right image,
	// right action) under the names these screens use ----

	public void setLeftButtonAction(int type) {
		setButtonListener(type, LEFT);
	}

	public void setRightButtonAction(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setPrimaryMode(int type) {
		setButton(type, LEFT);
	}

	public void setSecondaryMode(int type) {
		setButtonListener(type, LEFT);
	}

	public void setHeaderMode(int type) {
		setButton(type, RIGHT);
	}

	public void setFooterMode(int type) {
		setButtonListener(type, RIGHT);
	}

	// ---- Settings screens: their names for the buttons' action (Selected, Sub, SelectMode) and image ----

	public void setItemSelected(int type, int side) {
		setButtonListener(type, side);
	}

	public void setItemVisible(int type, int side) {
		setButton(type, side);
	}

	public void clearFirstItem(int type) {
		setButtonListener(type, LEFT);
	}

	public void clearFirstItemVisible(int type) {
		setButton(type, LEFT);
	}

	public void clearSecondItem(int type) {
		setButtonListener(type, RIGHT);
	}

	public void clearSecondItemVisible(int type) {
		setButton(type, RIGHT);
	}

	public void setLeftButtonMode(int type) {
		setButton(type, LEFT);
	}

	public void setLeftSubButtonMode(int type) {
		setButtonListener(type, LEFT);
	}

	public void setRightButtonMode(int type) {
		setButton(type, RIGHT);
	}

	public void setRightSubButtonMode(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setSelectMode(int type) {
		setButtonListener(type, LEFT);
	}

	public void setButtonType(int type) {
		setButton(type, LEFT);
	}

	public void setViewMode(int type) {
		setButton(type, LEFT);
	}

	public void setSortMode(int type) {
		setButtonListener(type, LEFT);
	}

	public void setFilterMode(int type) {
		setButton(type, RIGHT);
	}

	public void setGroupMode(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setStartMode(int type) {
		setButton(type, LEFT);
	}

	public void setEndMode(int type) {
		setButtonListener(type, LEFT);
	}

	public void setGravityX(int type) {
		setButton(type, RIGHT);
	}

	public void setGravityY(int type) {
		setButtonListener(type, RIGHT);
	}

	public void setStateA(int type) {
		setButton(type, LEFT);
	}

	public void setStateB(int type) {
		setButtonListener(type, LEFT);
	}

	public void setStateC(int type) {
		setButton(type, RIGHT);
	}

	public void setStateD(int type) {
		setButtonListener(type, RIGHT);
	}

	// ---- SNS share (FacebookLoginFragment): image and action types by side, and hiding a side ----

	public void setButtonImage(int type, int side) {
		setButton(type, side);
	}

	public void setButtonAction(int type, int side) {
		setButtonListener(type, side);
	}

	public void hideLeftButtonImage(int unused) {
		setButton(3, LEFT);
	}

	public void hideLeftButtonAction(int unused) {
		setButtonListener(3, LEFT);
	}

	public void hideRightButtonImage(int unused) {
		setButton(4, RIGHT);
	}

	public void hideRightButtonAction(int unused) {
		setButtonListener(4, RIGHT);
	}
}
