/*
 * Drives Firebase push handling without a device. Each test builds a RemoteMessage from a data
 * Bundle, passes it to MyFirebaseMessagingService.onMessageReceived and reads the next activity
 * the application was asked to start. The tests follow that intent into SleepAlertDialogActivity
 * and on to RootActivityImpl, and check which app ids are dropped against the installed shops in
 * AppPreferences. They also check that a new token reaches the preferences and the activity, and
 * that before checkDone is set the message goes to MyMessagingWorker, whose run is retried. The
 * @Before method resets Firebase and the shared preferences each test reads.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManagerInitializer;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.ShopEntry;
import app.prefs.AppPreferences;
import jp.gartador.sobaman.network.service.MyFirebaseMessagingService;
import jp.gartador.sobaman.network.service.MyMessagingWorker;
import jp.gartador.sobaman.network.service.SleepAlertDialogActivity;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	/** The activity, noting each move its dispatcher gets (with a news id). */
	public static class Recording extends RootActivityImpl {
		final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			// Bundle arguments add NEWS_ID, read as an int, giving for example "move_news_detail
			// 34".
			moves.add(name + (arg instanceof Bundle ? " " + ((Bundle) arg).getInt("NEWS_ID") : ""));
			super.onFragmentAction(sender, name, arg);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	/** Firebase's project config (google-services) is not in the app: a placeholder one. */
	@Before
	public void firebase() {
		// Clearing first keeps initializeApp from clashing with an instance left by an earlier
		// test in the same process.
		FirebaseApp.clearInstancesForTest();
		FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1")
				.setApiKey("AIza" + "0".repeat(35)).setProjectId("sobaman-test").build());
		// The preferences object outlives each test's app.
		AppPreferences.getInstance(context).setArrayShop("");
		// App 12 starts with no stored news id, so the stored value after the dialog comes only
		// from this test.
		AppPreferences.getInstance(context).setNewsId("12", null);
	}

	private static RemoteMessage message(String appId, String newsId) {
		Bundle data = new Bundle();
		data.putString("apps_name", "そば万");
		data.putString("apps_id", appId);
		data.putString("message", "新しいお知らせがあります");
		data.putString("news_id", newsId);
		return new RemoteMessage(data);
	}

	private Intent receive(RemoteMessage message) {
		// The service is created and its handler called directly; getNextStartedActivity returns
		// null when nothing was started, which the dropped-message checks rely on.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
		return shadowOf((android.app.Application) context).getNextStartedActivity();
	}

	@Test
	public void messageShowsTheLockScreenDialogWhoseOpenOpensTheNewsDetail() {
		ActivityController<Recording> app = Robolectric.buildActivity(Recording.class).setup();
		Intent dialogIntent = receive(message("12", "34"));

		SleepAlertDialogActivity dialogActivity = Robolectric.buildActivity(SleepAlertDialogActivity.class, dialogIntent)
				.setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected message is the apps_name in brackets, two spaces, then the message text.
		assertEquals("[そば万]  新しいお知らせがあります", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button stores the message's news id for its app.
		assertEquals("34", AppPreferences.getInstance(context).getNewsId("12"));

		Intent open = shadowOf(dialogActivity).getNextStartedActivity();
		assertEquals("notification_sleep_alert", open.getType());
		// newIntent hands the dialog's intent to the running activity, which is expected to
		// dispatch move_news_detail with id 34.
		app.newIntent(open);
		assertEquals(List.of("move_news_detail 34"), app.get().moves);
	}

	@Test
	public void nextMessageReachesTheShownDialogActivityAndCloseFinishesIt() {
		Robolectric.buildActivity(RootActivityImpl.class).setup();
		ActivityController<SleepAlertDialogActivity> dialogs = Robolectric.buildActivity(SleepAlertDialogActivity.class,
				receive(message("13", "34"))).setup();
		// A second message for the same app goes to the open dialog activity as a new intent,
		// giving two shown dialogs.
		dialogs.newIntent(receive(message("13", "35")));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogs.get().isFinishing());
		// After close, the stored news id for app 13 reads back as the string "null".
		assertEquals("null", AppPreferences.getInstance(context).getNewsId("13"));
	}

	@Test
	public void messageForAnAppNotAmongTheInstalledShopsIsDropped() {
		Robolectric.buildActivity(RootActivityImpl.class).setup();
		// The installed shop (app 51) as the shop editor's 完了 stores it.
		ShopEntry installed = EditShopTest.shop(1, "A1", "そば万");
		// The helper set app id 101; it is overwritten to 51.
		installed.setAppId(51);
		AppPreferences.getInstance(context).setArrayShop(new Gson().toJson(List.of(installed)));
		assertNull(receive(message("77", "34")));
		// App 5 is not app 51, though 51 starts with its digits.
		assertNull(receive(message("5", "34")));
		// Only app 51 starts the dialog activity.
		assertEquals(SleepAlertDialogActivity.class.getName(), receive(message("51", "34")).getComponent().getClassName());
	}

	@Test
	public void newTokenIsStoredAndReachesTheActivity() {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
		// The token reaches the activity through the main looper, so it is idled before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("token-1", AppPreferences.getInstance(context).getDeviceFcmToken());
		assertEquals("token-1", activity.pushToken);
	}

	/**
	 * Before the app checked its messages the worker keeps the message: its run retries it (the
	 * work is enqueued again), and no dialog shows.
	 */
	@Test
	public void messageBeforeTheAppCheckedItsMessagesIsKeptByTheWorker() throws Exception {
		RootActivityImpl.checkDone = false;
		// What the WorkManager library's start-up provider does in the app
		AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer.class);
		// Nothing is started, because the message is handed to the worker instead.
		assertNull(receive(message("12", "34")));

		WorkDatabase db = WorkManagerImpl.getInstance(context).getWorkDatabase();
		WorkSpec[] work = new WorkSpec[1];
		// Polls up to 300 times until the first work spec is ENQUEUED again after at least one run
		// attempt.
		for (int i = 0; i < 300 && (work[0] == null || work[0].state != WorkInfo.State.ENQUEUED || work[0].runAttemptCount == 0); i++) {
			// Room refuses the main thread, so each query runs on its own thread; the one-slot
			// array lets the lambda hand its result back.
			Thread query = new Thread(() -> {
				List<String> ids = db.workSpecDao().getAllWorkSpecIds();
				work[0] = ids.isEmpty() ? null : db.workSpecDao().getWorkSpec(ids.get(0));
			});
			query.start();
			query.join();
			// The library starts each worker from the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(MyMessagingWorker.class.getName(), work[0].workerClassName);
		assertEquals(WorkInfo.State.ENQUEUED, work[0].state);
		// Exactly one attempt shows the worker ran once and asked to be retried.
		assertEquals(1, work[0].runAttemptCount);
		// The message's news_id travels in the work's input data.
		assertEquals("34", work[0].input.getString("news_id"));
		assertNull(shadowOf((android.app.Application) context).getNextStartedActivity());
	}
}
