/*
 * Exercises sharing: the introduce dialog opened by move_introduce, its Facebook and LINE send
 * buttons, and TwitterSender's failure path. The first test writes member and app fields on static
 * RootActivityImpl stores and blanks them at its end. The recording activity logs only action
 * names. Dialog parts are reached by child position inside sns_dialog_frame.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import sns.FacebookLoginFragment;
import sns.TwitterSender;
import jp.gartador.sobaman.fragment.SnsLoginFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SnsShareTest {

	/** The activity, noting each move its dispatcher gets. */
	public static class Recording extends RootActivityImpl {
		final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			moves.add(name);
			super.onFragmentAction(sender, name, arg);
		}
	}

	@Test
	public void shareDialogHoldsTheMemberIdAndItsSendOpensTheFacebookPage() {
		// The stores are static, so they are filled before the activity is built.
		RootActivityImpl.memberInfo.memberId = "0012345";
		RootActivityImpl.memberType2.appName = "そば万";
		RootActivityImpl.memberType2.appUrl = "http://localhost/app";
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		Bundle page = new Bundle();
		// PAGE_DIALOG 2 opens the dialog on the Facebook page, whose label is checked below.
		page.putInt("PAGE_DIALOG", 2);
		activity.onFragmentAction("test", "move_introduce", page);
		shadowOf(Looper.getMainLooper()).idle();

		SnsLoginFragment share = (SnsLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("SNSDialogFragment");
		assertTrue(share.getMessage().contains("そば万") && share.getMessage().contains("http://localhost/app"));
		assertTrue(share.getMessage().contains("0012345"));
		FrameLayout frame = share.getDialog().findViewById(R.id.sns_dialog_frame);
		assertEquals("Facebookで紹介", ((TextView) frame.getChildAt(1)).getText().toString());
		// Child 3 is a scroll view whose text also carries the member id.
		ScrollView hidden = (ScrollView) frame.getChildAt(3);
		assertTrue(((TextView) ((android.view.ViewGroup) hidden.getChildAt(0)).getChildAt(0)).getText().toString().contains("0012345"));

		// Child 5 is the send button; on the Facebook page it closes the dialog and puts the login
		// screen in the container.
		frame.getChildAt(5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(share.isAdded());
		FacebookLoginFragment facebook = (FacebookLoginFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		facebook.cancel();
		// cancel() returns to the share dialog, so move_introduce is dispatched a second time.
		assertEquals(List.of("move_introduce", "move_facebook_login", "move_introduce"), activity.moves);
		// Blanked because the stores are static and would carry into other tests.
		RootActivityImpl.memberInfo.memberId = "";
		RootActivityImpl.memberType2.appName = "";
		RootActivityImpl.memberType2.appUrl = "";
	}

	@Test
	public void linePageSendHandsTheEditedTextToLine() {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		activity.onFragmentAction("DrawerMenu", "move_introduce", null); // the FRIENDS entry
		shadowOf(Looper.getMainLooper()).idle();
		SnsLoginFragment share = (SnsLoginFragment) activity.getSupportFragmentManager().findFragmentByTag("SNSDialogFragment");
		FrameLayout frame = share.getDialog().findViewById(R.id.sns_dialog_frame);
		((EditText) frame.getChildAt(2)).setText("そば万を紹介します");

		// Child 2 is the editable message, and the send button hands whatever it holds to LINE.
		frame.getChildAt(5).performClick();
		// Sending starts an ACTION_SEND intent aimed at the LINE app's package, with the edited
		// text as EXTRA_TEXT.
		Intent line = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, line.getAction());
		assertEquals("jp.naver.line.android", line.getPackage());
		assertEquals("そば万を紹介します", line.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void twitterSenderFailureReachesItsListener() throws Exception {
		RootActivityImpl activity = Robolectric.buildActivity(RootActivityImpl.class).setup().get();
		List<String> heard = new ArrayList<>();
		// The sender is built with the activity and the text to post.
		TwitterSender sender = new TwitterSender(activity, "紹介します");
		sender.setListener(new TwitterSender.SenderListener() {
			@Override
			public void onAuthorizeUrl(String url) {
				heard.add("authorize");
			}

			@Override
			public void onAlertClosed() {
				heard.add("closed");
			}

			@Override
			public void onSendFailed() {
				heard.add("failed");
			}
		});
		// Twitter's servers are not reachable here, so the request token call fails.
		sender.requestLogin();
		// Polls up to 3000 times, 10 ms apart (about 30 seconds), idling the looper each round so
		// callbacks posted from the background request can run.
		for (int i = 0; i < 3000 && heard.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Only onSendFailed fired; onAuthorizeUrl never came.
		assertEquals(List.of("failed"), heard);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.twitter_share_error), shadowOf(alert).getMessage().toString());
		// Closing the error alert then fires onAlertClosed, after the failure.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed", "closed"), heard);
	}
}
