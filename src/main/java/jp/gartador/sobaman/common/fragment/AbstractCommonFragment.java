package jp.gartador.sobaman.common.fragment;

import android.app.Activity;
import android.content.Context;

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

	// ---- SNS share (FacebookLoginFragment) ----

	/** Header button types under the Facebook page's names; a negative type hides that side's button. */
	public int leftButtonType = -1;
	public int rightButtonType = -1;
}
