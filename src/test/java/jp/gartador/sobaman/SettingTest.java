/*
 * Drives the settings screens through a recording activity whose dispatcher logs each action as
 * its name followed by its Bundle's values. A test can then check what a tap sent by reading the
 * last entry of moves. fillStores fills the static member, app and member settings before building
 * the activity, then turns on the activity's optional setting sections. open() sends a move as if
 * from the footer and waits out the screen's build. find(), texts() and choiceTexts() walk the
 * view tree to reach rows that have no ids. The tests cover name, attribute, notification,
 * favourite, birthday and profile image edits, and the menu, FAQ and how-to screens.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import app.fragment.GuideFragment;
import app.model.AppSettings;
import app.model.FavoriteManager;
import app.model.MemberInfo;
import app.model.MemberSettings;
import app.model.ShopCategoryParser;
import jp.gartador.sobaman.fragment.SettingDetailFragment;
import jp.gartador.sobaman.fragment.SettingTableFragment;

/**
 * The qualifiers fix a Japanese locale and a 360x640dp xhdpi screen for resource lookup, and
 * NATIVE graphics give bitmaps real pixels and sizes, which the image tests compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
public class SettingTest {

	/** The activity, noting each name its dispatcher gets with the Bundle's values. */
	public static class Recording extends RootActivityImpl {
		/**
		 * One entry per dispatched action: the name, then a space and each Bundle value in keySet
		 * order with no key names; a null or non-Bundle argument leaves the name alone.
		 */
		final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			StringBuilder move = new StringBuilder(name);
			if (arg instanceof Bundle) {
				for (String key : ((Bundle) arg).keySet()) {
					move.append(' ').append(((Bundle) arg).get(key));
				}
			}
			moves.add(move.toString());
			// Passes the action on to the real dispatcher so screens still change while being
			// recorded.
			super.onFragmentAction(sender, name, arg);
		}
	}

	private Recording activity;

	/** What the server gives: the member and the settings screen's parts. */
	@Before
	public void fillStores() {
		// These stores are static on RootActivityImpl, so they are set before the activity is
		// built, and each test starts again from these values.
		RootActivityImpl.memberInfo = new MemberInfo();
		RootActivityImpl.memberInfo.name = "山田";
		RootActivityImpl.memberInfo.memberNo = 123;
		RootActivityImpl.appSettings = new AppSettings();
		RootActivityImpl.appSettings.accountInfoEnabled = true;
		RootActivityImpl.memberSettings = new MemberSettings();
		RootActivityImpl.memberSettings.attributes = true;
		RootActivityImpl.memberSettings.guideItem = true;
		// The enable flags are instance fields, set after setup; the settings screen only reads
		// them when a test opens it later.
		activity = Robolectric.buildActivity(Recording.class).setup().get();
		activity.settingHeaderEnabled = true;
		activity.profileIconEnabled = true;
		activity.noteEnabled = true;
		activity.attributeEnabled = true;
		activity.attributeInputEnabled = true;
	}

	/** Opens the screen of the move and waits for it to build itself (off the main thread). */
	private View open(String move, Bundle args) throws InterruptedException {
		activity.onFragmentAction("FooterFragment", move, args);
		shadowOf(Looper.getMainLooper()).idle();
		// A real 600 ms sleep lets the background build finish; idleFor then runs its posted
		// results and any main-looper tasks delayed by up to one second.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return screen().getView();
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Depth-first with the parent before its children, so the list follows the screen's layout
	 * order; the same found list is filled on every call and returned.
	 */
	private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
		return found;
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (TextView text : find(view, TextView.class, new ArrayList<>())) {
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/** The attribute rows: the text views that show a choice (hint "未設定") and aren't input fields. */
	private static List<TextView> choiceTexts(View view) {
		List<TextView> found = new ArrayList<>();
		for (TextView text : find(view, TextView.class, new ArrayList<>())) {
			// String.valueOf turns a null hint into "null", so text views without a hint never
			// match.
			if (!(text instanceof EditText) && "未設定".contentEquals(String.valueOf(text.getHint()))) {
				found.add(text);
			}
		}
		return found;
	}

	@Test
	public void settingsShowsTheMemberAndAnEnteredNameIsSent() throws Exception {
		View view = open("move_setting", null);
		// Member number 123 is shown padded to seven digits as 0000123.
		assertTrue(texts(view).contains("0000123"));
		EditText name = find(view, EditText.class, new ArrayList<>()).get(0);
		assertEquals("山田", name.getText().toString());

		name.setText("花子");
		// The Enter key sends the name: the dispatcher records update_name with the new text, and
		// the member store holds it.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("update_name 花子", activity.moves.get(activity.moves.size() - 1));
		assertEquals("花子", RootActivityImpl.memberInfo.getName());
	}

	@Test
	public void aChosenAttributeAndTheNotificationSwitchAreSent() throws Exception {
		View view = open("move_setting", null);
		// The first choice row is the gender.
		TextView gender = choiceTexts(view).get(0);
		gender.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The choices open in a DialogFragment tagged "spinner", whose AlertDialog holds the list.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("spinner")).getDialog();
		ListView list = dialog.getListView();
		// Position 1 is the second choice, 女性, which is shown in the row, sent as update_gender
		// and stored.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("女性", gender.getText().toString());
		assertEquals("update_gender 女性", activity.moves.get(activity.moves.size() - 1));
		assertEquals("女性", RootActivityImpl.memberInfo.getGender());

		// The switch snaps to the end it is let go nearer to.
		SeekBar notification = find(view, SeekBar.class, new ArrayList<>()).get(0);
		// Two pixels in from the right edge is nearer the on end, so letting go there must snap on
		// and send PUBLISH_UPDATE with 1.
		int x = notification.getWidth() - 2;
		notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		notification.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals("PUBLISH_UPDATE 1", activity.moves.get(activity.moves.size() - 1));
		assertTrue(RootActivityImpl.memberInfo.isPublishOn());
	}

	@Test
	public void favouriteShopsAreListedAndAChangeIsSent() throws Exception {
		// Two shops, ids 5 and 7, and favourites holding both in that order.
		RootActivityImpl.shopListStore = new ShopCategoryParser();
		RootActivityImpl.shopListStore.parseXml("<root><shop><id>5</id><shop_name>本店</shop_name></shop>"
				+ "<shop><id>7</id><shop_name>駅前店</shop_name></shop></root>");
		RootActivityImpl.adStore = new FavoriteManager();
		RootActivityImpl.adStore.parseXml("<favorites><shops><id>5</id></shops><shops><id>7</id></shops></favorites>");
		RootActivityImpl.memberSettings.favoriteVisible = true;
		activity.favoriteEnabled = true;
		View view = open("move_setting", null);
		// The favourites, last one first; the button goes to the shop categories.
		List<String> texts = texts(view);
		// Listed last first, so shop 7's name comes before shop 5's.
		assertTrue(texts.indexOf("駅前店") < texts.indexOf("本店"));
		for (ImageView image : find(view, ImageView.class, new ArrayList<>())) {
			// The favourites button is the clickable image inside a LinearLayout; it sends
			// move_category with the value false.
			if (image.hasOnClickListeners() && image.getParent() instanceof LinearLayout) {
				image.performClick();
			}
		}
		assertEquals("move_category false", activity.moves.get(activity.moves.size() - 1));

		// Without the favourites shown, every shop is listed with a tick, and a tap changes it.
		RootActivityImpl.memberSettings.favoriteVisible = false;
		RootActivityImpl.memberSettings.favoriteList = true;
		Thread.sleep(600); // the shop list opened by move_category builds itself first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Reopening settings rebuilds it under the new flags; the first checkbox is shop 5, ticked
		// because it is a favourite.
		CheckBox main = find(open("move_setting", null), CheckBox.class, new ArrayList<>()).get(0);
		assertTrue(main.isChecked());
		main.performClick();
		// Unticking sends FAVORITE_CHANGE with false and shop id 5.
		assertEquals("FAVORITE_CHANGE false 5", activity.moves.get(activity.moves.size() - 1));
	}

	@Test
	public void aPickedAndConfirmedBirthdayIsStoredAndShown() throws Exception {
		View view = open("move_setting", null);
		TextView birthday = null;
		for (TextView text : find(view, TextView.class, new ArrayList<>())) {
			if ("誕生日を選択".contentEquals(String.valueOf(text.getHint()))) {
				birthday = text;
			}
		}
		((ViewGroup) birthday.getParent()).getChildAt(0).performClick(); // the row's picture
		shadowOf(Looper.getMainLooper()).idle();
		// The date picker is a DialogFragment tagged "Tag".
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tag")).getDialog();
		// DatePicker months count from 0, so 3 is April: the store gets the unpadded 1990/4/5 and
		// the row shows 1990/04/05.
		picker.updateDate(1990, 3, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The birthday can't be changed later, so it asks first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("1990/4/5", RootActivityImpl.memberInfo.getBirthday());
		assertEquals("1990/04/05", birthday.getText().toString());
		// Once confirmed, the birthday row is disabled.
		assertFalse(birthday.isEnabled());
	}

	@Test
	public void menuRowsOpenTheirScreensOrWebPages() throws Exception {
		View view = open("move_setting", null);
		List<TableLayout> tables = find(view, TableLayout.class, new ArrayList<>());
		// The menu is the last table on the screen; each row's second child is its label, and the
		// first row's label is よくある質問.
		TableLayout menu = tables.get(tables.size() - 1);
		assertEquals("よくある質問", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(1)).getText().toString());
		menu.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no FAQ page set, the FAQ row opens the in-app table screen.
		assertTrue(screen() instanceof SettingTableFragment);

		// goBack returns to settings, so the same menu rows can be clicked again.
		activity.goBack();
		shadowOf(Looper.getMainLooper()).idle();
		menu.getChildAt(2).performClick(); // FAQ, how-to, guide, license, account delete
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof GuideFragment);
		// Row 4 sends move_user_account_delete.
		menu.getChildAt(4).performClick();
		assertEquals("move_user_account_delete", activity.moves.get(activity.moves.size() - 1));

		// With a FAQ page set, the FAQ row opens it in the web screen.
		RootActivityImpl.appSettings.faqUrl = "http://localhost/faq";
		// faqUrl is read at click time, so the row built earlier now sends move_web with that page
		// among its Bundle values.
		menu.getChildAt(0).performClick();
		String web = activity.moves.get(activity.moves.size() - 1);
		assertTrue(web.startsWith("move_web") && web.contains("http://localhost/faq"));
	}

	@Test
	public void aFaqQuestionOpensAndClosesItsAnswer() throws Exception {
		View view = open("move_faq", null);
		FrameLayout frame = view.findViewById(R.id.setting_table_frame);
		ViewGroup cells = (ViewGroup) frame.getChildAt(0);
		// The FAQ table has 18 cells; cell 0 is the first question and cell 1 its answer, hidden
		// at first.
		assertEquals(18, cells.getChildCount());
		View question = cells.getChildAt(0);
		View answer = cells.getChildAt(1);
		assertEquals(View.GONE, answer.getVisibility());
		// Each tap on the question toggles the answer between GONE and VISIBLE.
		question.performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		question.performClick();
		assertEquals(View.GONE, answer.getVisibility());
	}

	@Test
	public void howToLinksOpenTheDetailWithItsImages() throws Exception {
		View view = open("move_howto", null);
		ViewGroup cells = (ViewGroup) ((FrameLayout) view.findViewById(R.id.setting_table_frame)).getChildAt(0);
		// These rows have no ids and are found by integer tag: 7 is the history row, and 8 and 9
		// are link rows under it.
		View history = cells.findViewWithTag(7);
		View reserveLink = cells.findViewWithTag(8);
		history.performClick(); // opens both link rows
		assertEquals(View.VISIBLE, cells.findViewWithTag(9).getVisibility());
		reserveLink.performClick();
		// The link sends move_setting_detail with the value 0, and the detail screen for it holds
		// a single image.
		assertEquals("move_setting_detail 0", activity.moves.get(activity.moves.size() - 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen() instanceof SettingDetailFragment);
		assertEquals(1, ((ViewGroup) screen().getView().findViewById(R.id.setting_detail_frame)).getChildCount());

		Bundle timeline = new Bundle();
		timeline.putInt("SETTING_ID", 1);
		// SETTING_ID 1 gives a detail with two images.
		ViewGroup images = open("move_setting_detail", timeline).findViewById(R.id.setting_detail_frame);
		assertEquals(2, images.getChildCount());
		// The images sit in a FrameLayout, so each one is placed lower by its top margin rather
		// than by a linear layout.
		ImageView first = (ImageView) images.getChildAt(0);
		// The second image starts below the first.
		assertEquals(((BitmapDrawable) first.getDrawable()).getBitmap().getHeight(),
				((FrameLayout.LayoutParams) images.getChildAt(1).getLayoutParams()).topMargin);
	}

	@Test
	public void aPickedProfileImageIsShownAndSent() throws Exception {
		View view = open("move_setting", null);
		for (FrameLayout frame : find(view, FrameLayout.class, new ArrayList<>())) {
			if (frame.hasOnClickListeners()) {
				frame.performClick(); // the profile icon
			}
		}
		// Clicking the icon sends setting_img_get, which starts a picker for a result with
		// ACTION_GET_CONTENT.
		assertTrue(activity.moves.contains("setting_img_get"));
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

		File file = File.createTempFile("profile", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 37x29 PNG, so the profile view can be picked out afterwards by its bitmap width.
			Bitmap.createBitmap(37, 29, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returning RESULT_OK with the file's Uri makes the activity load the image and send
		// setting_img_regist.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("setting_img_regist", activity.moves.get(activity.moves.size() - 1));
		ImageView profile = null;
		for (ImageView image : find(view, ImageView.class, new ArrayList<>())) {
			// The profile view is the one whose bitmap is 37 pixels wide, the width written above.
			if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 37) {
				profile = image;
			}
		}
		assertNotNull(profile);
	}
}
