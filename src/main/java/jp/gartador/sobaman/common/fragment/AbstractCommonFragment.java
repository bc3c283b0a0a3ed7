package jp.gartador.sobaman.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import androidx.fragment.app.Fragment;

import app.drawer.MenuEntry;
import jp.gartador.sobaman.RootActivityImpl;

/**
 * Base of every screen. The activity is the callback: each screen sends it a move ("move_*") or an
 * action by name, with its own name as the sender, and the activity's dispatcher routes it by name.
 */
public abstract class AbstractCommonFragment extends Fragment {

	/**
	 * The activity's dispatcher. The third argument is a Bundle, a number, a String or a Drawable,
	 * as the name needs. Every method is one entry to the same dispatcher.
	 */
	public interface CommonFragmentCallback {
		void onFragmentAction(String sender, String name, Object arg);

		default void sendRequest(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void sendAction(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void onAction(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void onRequest(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void sendEvent(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void onMoveRequest(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void moveTo(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void onMove(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void sendMoveAction(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		default void sendEventWithBundle(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		/** A menu button's tap: opens the entry's move. */
		void navigateTo(String sender, MenuEntry entry);

		default void onMenuSelected(String sender, MenuEntry entry) {
			navigateTo(sender, entry);
		}

		default void logEvent(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}

		// ---- Shop list, shop editing, map search and car maintenance ----

		default void requestMove(String sender, String name, Object arg) {
			onFragmentAction(sender, name, arg);
		}
	}

	/** The screen's name as a sender; each screen sets the one it uses. */
	public String tag;
	public String fragmentName;
	public String fragmentTag;
	public String screenName;

	/** The activity, under the names the screens use. */
	public CommonFragmentCallback callback;
	public CommonFragmentCallback fragmentListener;
	public CommonFragmentCallback actionListener;
	public CommonFragmentCallback commonCallback;
	public CommonFragmentCallback eventSender;
	public CommonFragmentCallback eventHelper;
	public CommonFragmentCallback listener;
	public CommonFragmentCallback navigator;
	public CommonFragmentCallback navigationHelper;
	public CommonFragmentCallback helper;

	/** Header button types the screen restores in onResume; -1 leaves the default. */
	public int leftNavigation = -1;
	public int rightNavigation = -1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		CommonFragmentCallback activity = (CommonFragmentCallback) context;
		callback = activity;
		fragmentListener = activity;
		actionListener = activity;
		commonCallback = activity;
		eventSender = activity;
		eventHelper = activity;
		listener = activity;
		navigator = activity;
		navigationHelper = activity;
		helper = activity;
		analytics = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
		fragmentListener = null;
		actionListener = null;
		commonCallback = null;
		eventSender = null;
		eventHelper = null;
		listener = null;
		navigator = null;
		navigationHelper = null;
		helper = null;
		analytics = null;
	}

	protected void sendFragmentAction(String sender, String name, Object arg) {
		if (callback != null) {
			callback.onFragmentAction(sender, name, arg);
		}
	}

	/**
	 * Shows the in-app message stored for one of the triggers ("1" home, "3" web, "4" news, "5"
	 * news detail) over the screen.
	 */
	protected void checkPermissions(Activity activity, List<String> triggers) {
		((RootActivityImpl) activity).showInAppMessage(triggers);
	}

	protected void handlePushCodes(Activity activity, List<String> triggers) {
		checkPermissions(activity, triggers);
	}

	protected void checkIds(Activity activity, List<String> triggers) {
		checkPermissions(activity, triggers);
	}

	protected void sendTags(Activity activity, List<String> triggers) {
		checkPermissions(activity, triggers);
	}

	/** Called with the home settings before the job menu opens a page; its purpose is unknown. */
	protected void updateStatus(Object settings) {
	}

	// ---- In-app browser and code scanners ----

	/** The activity, as the scanners name it. */
	public CommonFragmentCallback analytics;
	/** The header slot the web screen restores; -1 keeps its default buttons. */
	public int navigationSlot = -1;
	public int navigationIndex = -1;

	protected void sendAction(String sender, String name, Object arg) {
		sendFragmentAction(sender, name, arg);
	}

	protected void sendRequest(String sender, String name, Bundle arg) {
		sendFragmentAction(sender, name, arg);
	}

	protected void onRequest(String sender, String name) {
		sendFragmentAction(sender, name, null);
	}

	// ---- News screens ----
	/** Header types the news list restores in onResume (left, right); -1 leaves the default. */
	public int primaryMenuIndex = -1;
	public int secondaryMenuIndex = -1;

	// ---- Stamp card (StampFragment) ----

	/** Header button types the stamp card restores in onResume (left, right); -1 leaves the default. */
	public int memberFragment = -1;
	public int memberCardFragment = -1;

	/** Sends the activity an action with its values. */
	protected void sendEvent(String sender, String name, android.os.Bundle params) {
		sendFragmentAction(sender, name, params);
	}

	/** Tells the activity of a change on the screen. */
	protected void sendNotify(String sender, String name) {
		sendFragmentAction(sender, name, null);
	}

	// ---- Point screens: header buttons they restore in onResume; -1 leaves the default ----
	public int leftButtonIndex = -1;
	public int rightButtonIndex = -1;
	public int previousTabIndex = -1;
	public int currentTabIndex = -1;

	// ---- Settings screens ----

	/** The header's left and right button types the settings screen restores; -1 leaves the default. */
	public int firstIndex = -1;
	public int secondIndex = -1;

	// ---- User account screens ----

	public String TAG = getClass().getSimpleName();

	/** Called when the screen gains or loses the input focus. */
	public void onFragmentFocusChanged(boolean hasFocus) {
	}

	// ---- SNS share (FacebookLoginFragment) ----

	/** Header button types under the Facebook page's names; a negative type hides that side's button. */
	public int leftButtonType = -1;
	public int rightButtonType = -1;
}
