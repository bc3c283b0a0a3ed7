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
