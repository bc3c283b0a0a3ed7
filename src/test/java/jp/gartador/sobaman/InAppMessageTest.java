/*
 * Checks in-app messages on the home screen. A MessageEntity is written to the app's Room database
 * on a worker thread. RecordingActivity then starts, and the test polls the main looper until a
 * MessageDialog tagged "simple" appears. The tests check the dialog's texts and its single button,
 * that a click reaches onFragmentAction as a move name, and that a message for trigger "4" is not
 * shown while one for "1" is.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.message.MessageDialog;
import entity.MessageEntity;
import jp.gartador.sobaman.omiseapp.OmiseAppApplication;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageTest {

	/**
	 * The app's activity with the server's setting that makes the home screen ask for its message,
	 * noting the moves its dispatcher is asked for.
	 */
	public static class RecordingActivity extends RootActivityImpl {
		final List<String> names = new ArrayList<>();

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			// Set before super.onCreate so the flag is already in place while the home screen is
			// built.
			permissionRequestNeeded = true;
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			// Only the action name is kept; arguments are ignored.
			names.add(name);
			super.onFragmentAction(sender, name, arg);
		}
	}

	private static MessageEntity message(int id, String trigger) {
		// Every call gets the same texts and a "news" destination; only the id and the fourth
		// argument, the trigger, vary.
		return new MessageEntity(id, 1, 1, trigger, null, "春のお知らせ", "本文です", "ニュースを見る", "#B23A2E", "#FFFFFF",
				"1", "news", "", null, null, null, null, "2026-01-01 00:00:00");
	}

	/** Room refuses the main thread, as in the app. */
	private static void store(MessageEntity message) throws InterruptedException {
		Thread thread = new Thread(() -> OmiseAppApplication.Companion.database().messageDao().insert(message));
		thread.start();
		// Joining makes the message stored before the activity is built.
		thread.join();
	}

	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of idling plus 10 ms, about two seconds; it ends early once the
		// condition holds, never fails itself, and always idles once more.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTriggerShowsItsMessageAndTheButtonGoesToItsDestination() throws Exception {
		store(message(7, "1"));
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("simple") != null);
		MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("simple");
		// The buttons are added after the fragment exists, so this is a second wait.
		idleUntil(() -> dialog.buttonLayout.getChildCount() == 1);

		assertTrue(dialog.getDialog().isShowing());
		assertEquals("春のお知らせ", dialog.title.getText().toString());
		assertEquals("本文です", dialog.content.getText().toString());
		Button button = (Button) dialog.buttonLayout.getChildAt(0);
		assertEquals("ニュースを見る", button.getText().toString());

		button.performClick();
		// The button's "news" destination is expected to arrive as the action "move_news".
		idleUntil(() -> activity.names.contains("move_news"));
		assertTrue(activity.names.contains("move_news"));
	}

	@Test
	public void messageWithOnlyARightButtonShowsThatButton() throws Exception {
		// The first button text is empty and a later button slot has text and the "coupon"
		// destination, so one button is expected.
		store(new MessageEntity(9, 1, 1, "1", null, "クーポン", "本文です", "", null, null, null, null,
				"クーポンを見る", "#2E5AB2", "#FFFFFF", "1", "coupon", "2026-01-01 00:00:00"));
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("simple") != null);
		MessageDialog dialog = (MessageDialog) activity.getSupportFragmentManager().findFragmentByTag("simple");
		idleUntil(() -> dialog.buttonLayout.getChildCount() == 1);

		MessageDialog.DialogButton button = (MessageDialog.DialogButton) dialog.buttonLayout.getChildAt(0);
		assertEquals("クーポンを見る", button.getText().toString());
		assertEquals("coupon", button.getDestination());
	}

	@Test
	public void homeScreenDoesNotShowTheMessageOfAnotherTrigger() throws Exception {
		store(message(8, "4"));
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		// The dialog never comes, so this wait runs its full two seconds before the null check.
		idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("simple") != null);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("simple"));
	}
}
