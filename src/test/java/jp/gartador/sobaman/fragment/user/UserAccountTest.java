/*
 * Drives the account screens of RootActivityImpl under Robolectric. Each test opens a screen
 * through onFragmentAction, acts on its views, then checks dialogs, the moves logged by the
 * Recording subclass, and the state kept in PaymentViewModel, CredentialStore and AppPreferences.
 * The cancel request is answered with a fixed reply by installing a Replying repository in the
 * static AccountRepository.instance. That field and the static RootActivityImpl state outlive each
 * activity, so reset restores them after every test. The main looper is idled after each action so
 * that fragment transactions and posted UI work have run before views are read.
 */
package jp.gartador.sobaman.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.AccountRepository;
import app.prefs.AppPreferences;
import app.prefs.CredentialStore;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;
import jp.gartador.sobaman.omiseapp.viewmodel.PaymentViewModel;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	/** The activity, noting each move or action its dispatcher gets, with a Bundle's values. */
	public static class Recording extends RootActivityImpl {
		/**
		 * Each entry is the action name, followed by the Bundle's keys and values when the
		 * argument is a Bundle; tests read the last entry to see where a button led.
		 */
		final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			// Noted before the super call, so an action that sets off further actions is listed
			// ahead of them.
			moves.add(name + (arg instanceof Bundle ? " " + bundleText((Bundle) arg) : ""));
			super.onFragmentAction(sender, name, arg);
		}
	}

	/**
	 * Keys are sorted so the text does not depend on the Bundle's hash order, e.g.
	 * FAVORITE_REGIST=false and FAVORITE_ID=5 give "FAVORITE_ID=5 FAVORITE_REGIST=false"; the
	 * trailing space is trimmed.
	 */
	private static String bundleText(Bundle bundle) {
		StringBuilder text = new StringBuilder();
		for (String key : new java.util.TreeSet<>(bundle.keySet())) {
			text.append(key).append('=').append(bundle.get(key)).append(' ');
		}
		return text.toString().trim();
	}

	/** A repository whose cancel call gets the given reply, in place of the unreachable server. */
	static class Replying extends AccountRepository {
		final String reply;
		/**
		 * The note the screen passed to cancel, so a test can check that the typed opinion reached
		 * the request; null until cancel is called.
		 */
		String note;

		Replying(String reply) {
			this.reply = reply;
		}

		@Override
		public String cancel(Context context, String appId, String userId, String note) {
			this.note = note;
			// Returned verbatim: the JSON text chosen by the test decides which branch of the
			// screen's reply handling runs.
			return reply;
		}
	}

	@After
	public void reset() {
		// The repository and these RootActivityImpl fields are static, so each must be put back or
		// the next test would start with a user, member flags or shops left over.
		AccountRepository.instance = null;
		RootActivityImpl.user_data.user_ID = "";
		RootActivityImpl.memberType2.introFlow = false;
		RootActivityImpl.memberType2.registerFlow = false;
		RootActivityImpl.memberType2.member = false;
		RootActivityImpl.shopHelper.getShops().clear();
		RootActivityImpl.favoriteShopManager.getFavoriteShops().clear();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, such as committed fragment
		// transactions and posted UI updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Recording open(String move, Bundle args) {
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		// The delete screen's checks are only usable with a payment card set, so a card is
		// installed before the move; accountDeleteWithoutAPaymentCardCannotBeTicked skips open to
		// cover the other case.
		if (move.equals("move_user_account_delete")) {
			activity.paymentViewModel.setPayment(new PaymentViewModel.PaymentInfo("VISA 1234"));
		}
		activity.onFragmentAction("test", move, args);
		idle();
		return activity;
	}

	private static View view(RootActivityImpl activity, int id) {
		// Looks inside whichever fragment sits in R.id.container now; with no fragment or no view
		// there this throws a NullPointerException.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(id);
	}

	/** A finger's tap: a view that isn't clickable ignores it. */
	private static void tap(View view) {
		// Unlike performClick, which calls the listener whatever the view's state, this down/up
		// pair goes through the view's touch handling, so an inactive button does not react; the
		// up comes 10 ms after the down.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	private static String dialogMessage() {
		// Reads the most recent AlertDialog; throws a NullPointerException when no dialog has been
		// shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Ticks the four checks and confirms the deletion; the note is the user's opinion. */
	private static void confirmDelete(RootActivityImpl activity) {
		// performClick toggles each check, so this assumes all four start unticked.
		for (int id : new int[] {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4}) {
			view(activity, id).performClick();
		}
		((EditText) view(activity, R.id.opinion_edit_text)).setText("使わなくなった");
		tap(view(activity, R.id.do_delete_button));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The first dialog is the final confirmation; its positive button goes on to the cancel
		// request.
		assertEquals(activity.getString(R.string.delete_final_check_text), dialogMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the reply handling and any resulting dialog or screen change run before the caller
		// asserts.
		idle();
	}

	@Test
	public void accountDeleteNeedsTheFourChecksThenRequestsTheCancelAndShowsTheUnreachableServersFailure() {
		// A non-empty user ID, as a logged-in user would have; reset clears it afterwards.
		RootActivityImpl.user_data.user_ID = "42";
		Recording activity = open("move_user_account_delete", null);

		// Three checks leave the button inactive: a tap opens no confirmation.
		for (int id : new int[] {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3}) {
			view(activity, id).performClick();
		}
		tap(view(activity, R.id.do_delete_button));
		// No dialog has been shown at all, which proves the tap with three checks was ignored.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Unticked again so that confirmDelete, which toggles all four, ends with every check
		// ticked.
		for (int id : new int[] {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3}) {
			view(activity, id).performClick(); // unticks them again
		}

		confirmDelete(activity);
		// With AccountRepository.instance left null, the test expects the delete error dialog.
		assertEquals(activity.getString(R.string.error_delete_user), dialogMessage());
		// After the failure the form is still on screen with its checks.
		assertTrue(view(activity, R.id.checkbox1).isShown());
	}

	@Test
	public void accountDeleteWithoutAPaymentCardCannotBeTicked() {
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		activity.onFragmentAction("SettingFragment", "move_user_account_delete", null);
		idle();
		// Without a payment card the checks are not clickable and the opinion box is disabled, so
		// the form cannot be completed.
		assertFalse(view(activity, R.id.checkbox1).isClickable());
		assertFalse(view(activity, R.id.opinion_edit_text).isEnabled());
	}

	@Test
	public void deleteViewModelHandlesTheServersReplies() {
		// Success: the local data is wiped and the screen says the account is deleted.
		Replying success = new Replying("{\"success\":1}");
		AccountRepository.instance = success;
		RootActivityImpl.user_data.user_ID = "42";
		Recording activity = open("move_user_account_delete", null);
		// Credentials and the login flag are set first so the assertions below can tell whether
		// they were wiped.
		CredentialStore.get(activity).save("email", "a@example.com");
		AppPreferences.getInstance(activity).setAppUserLogin(activity.appId, true);
		confirmDelete(activity);
		// The opinion typed in confirmDelete reaches cancel as the note.
		assertEquals("使わなくなった", success.note);
		ViewGroup deleted = (ViewGroup) view(activity, R.id.delete_ConstraintLayout);
		// On success the layout is emptied down to a single TextView holding the deleted message.
		assertEquals(1, deleted.getChildCount());
		assertEquals(activity.getString(R.string.user_account_deleted_text), ((TextView) deleted.getChildAt(0)).getText().toString());
		// A wiped email reads back as the empty string.
		assertEquals("", CredentialStore.get(activity).load("email"));
		assertFalse(AppPreferences.getInstance(activity).isAppUserLogin(activity.appId));
		assertTrue(activity.isAccountDeleted);

		// "403": the login has expired; the login flag goes off and the expiry dialog shows.
		AccountRepository.instance = new Replying("{\"success\":0,\"code\":403}");
		activity = open("move_user_account_delete", null);
		CredentialStore.get(activity).save("email", "a@example.com");
		AppPreferences.getInstance(activity).setAppUserLogin(activity.appId, true);
		confirmDelete(activity);
		assertEquals(activity.getString(R.string.error_login_authentication), dialogMessage());
		assertFalse(AppPreferences.getInstance(activity).isAppUserLogin(activity.appId));
		// An expired login clears only the login flag; the saved email survives.
		assertEquals("a@example.com", CredentialStore.get(activity).load("email"));

		// Any other failure: the delete error, and nothing is wiped.
		AccountRepository.instance = new Replying("{\"success\":0,\"code\":500}");
		activity = open("move_user_account_delete", null);
		confirmDelete(activity);
		assertEquals(activity.getString(R.string.error_delete_user), dialogMessage());
		assertEquals("a@example.com", CredentialStore.get(activity).load("email"));
	}

	@Test
	public void registerFavoriteShopNextKeepsThePicksAndSkipDropsThem() {
		// Two shops, ids 5 and 9, become rows 0 and 1 of the list in the XML's order.
		RootActivityImpl.shopHelper.parseXml("<shops><shop><id>5</id><shop_name>本店</shop_name></shop>"
				+ "<shop><id>9</id><shop_name>駅前店</shop_name></shop></shops>");
		RootActivityImpl.memberType2.registerFlow = true;
		Recording activity = open("move_user_register_favorite_shop", null);
		// The RecyclerView is the first child of the contents layout.
		RecyclerView list = (RecyclerView) ((ViewGroup) view(activity, R.id.contents_linearLayout)).getChildAt(0);
		assertEquals(2, list.getChildCount());
		// Row 1 is the shop with id 9, so only 9 is picked.
		list.getChildAt(1).performClick();
		assertEquals(List.of(9), activity.paymentViewModel.getShopIds());

		view(activity, R.id.next_button).performClick();
		// Next moves to the confirmation and leaves the picks as they were.
		assertEquals("move_user_register_confirm", activity.moves.get(activity.moves.size() - 1));
		assertEquals(List.of(9), activity.paymentViewModel.getShopIds());

		RootActivityImpl.memberType2.introFlow = true; // a new user goes on to the guide
		view(activity, R.id.skip_button).performClick();
		assertEquals("move_introduction_guide", activity.moves.get(activity.moves.size() - 1));
		// Skip clears the picks, and with introFlow on the next move is the guide.
		assertTrue(activity.paymentViewModel.getShopIds().isEmpty());
	}

	@Test
	public void registerFavoriteShopPicksSurviveAResumeUntilSkip() {
		RootActivityImpl.shopHelper.parseXml("<shops><shop><id>5</id><shop_name>本店</shop_name></shop>"
				+ "<shop><id>9</id><shop_name>駅前店</shop_name></shop></shops>");
		RootActivityImpl.memberType2.registerFlow = true;
		ActivityController<Recording> app = Robolectric.buildActivity(Recording.class).setup();
		Recording activity = app.get();
		activity.onFragmentAction("test", "move_user_register_favorite_shop", null);
		idle();
		RecyclerView list = (RecyclerView) ((ViewGroup) view(activity, R.id.contents_linearLayout)).getChildAt(0);
		list.getChildAt(0).performClick();
		list.getChildAt(1).performClick();

		// Runs the activity through its background and foreground callbacks; the picks held in the
		// view model must come through.
		app.pause().stop().restart().start().resume(); // the app to the background and back
		idle();
		// Both picks remain, 5 from row 0 and 9 from row 1.
		assertEquals(List.of(5, 9), activity.paymentViewModel.getShopIds());
		view(activity, R.id.skip_button).performClick();
		// Skip clears the picks, and a further pause and resume does not bring them back.
		app.pause().resume();
		idle();
		assertTrue(activity.paymentViewModel.getShopIds().isEmpty());
	}

	@Test
	public void favoriteShopTapAsksToDropTheFavorite() {
		// A separate parser supplies the ShopEntry, so only the favorites list holds it.
		app.model.ShopCategoryParser shops = new app.model.ShopCategoryParser();
		shops.parseXml("<shops><shop><id>5</id><shop_name>本店</shop_name></shop></shops>");
		RootActivityImpl.favoriteShopManager.getFavoriteShops().addAll(shops.getShops());
		RootActivityImpl.memberType2.member = true;
		Recording activity = open("move_user_favorite_shop", null);
		RecyclerView list = (RecyclerView) ((ViewGroup) view(activity, R.id.contents_linearLayout)).getChildAt(0);
		list.getChildAt(0).performClick();
		// A tap on a favorite sends FAVORITE_CHANGE with FAVORITE_REGIST=false for shop 5;
		// bundleText's sorted keys make this text fixed.
		assertEquals("FAVORITE_CHANGE FAVORITE_ID=5 FAVORITE_REGIST=false", activity.moves.get(activity.moves.size() - 1));
	}

	@Test
	public void completeScreenSwallowsBackAndItsButtonGoesToTheLogin() {
		Bundle args = new Bundle();
		// COMPLETE_TYPE 1 selects the password-reset variant, as the header title checked below
		// shows.
		args.putInt("COMPLETE_TYPE", 1);
		Recording activity = open("move_account_complete", args);
		assertEquals(activity.getString(R.string.password_reset_title_text),
				((TextView) view(activity, R.id.header_textView)).getText().toString());
		// Back is dispatched, yet the complete screen stays in the container, so back is handled
		// by the screen itself.
		activity.getOnBackPressedDispatcher().onBackPressed();
		idle();
		Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertTrue(screen instanceof AccountCompleteFragment);

		((Button) view(activity, R.id.do_action_button)).performClick();
		// The button's action is the move to the login screen.
		assertEquals("move_user_account_login", activity.moves.get(activity.moves.size() - 1));
	}

	@Test
	public void questionnaireNextKeepsTheAnswersForTheSignup() throws Exception {
		// One question with id q1; the screen shows its title as a label followed by an EditText.
		org.json.JSONArray questions = new org.json.JSONArray("[{\"id\":\"q1\",\"title\":\"よく食べるそばは？\"}]");
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		// Set before the move so the screen builds its fields from it.
		activity.paymentViewModel.setQuestionnaire(new PaymentViewModel.QuestionInfo(questions));
		activity.onFragmentAction("test", "move_user_info_edit", null);
		idle();
		ViewGroup contents = (ViewGroup) view(activity, R.id.contents_linearLayout);
		assertEquals("よく食べるそばは？", ((TextView) contents.getChildAt(0)).getText().toString());
		((EditText) contents.getChildAt(1)).setText("ざる");
		view(activity, R.id.next_button).performClick();
		assertEquals("move_user_register_confirm", activity.moves.get(activity.moves.size() - 1));
		// The answers are kept as JSON keyed by question id in the view model's card token, e.g.
		// q1 answered ざる gives {"answer":{"q1":"ざる"}}.
		assertEquals("{\"answer\":{\"q1\":\"ざる\"}}", activity.paymentViewModel.getCardToken());
	}
}
