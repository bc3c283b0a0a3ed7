/*
 * Robolectric tests for the point login, member barcode, point detail and reservation screens,
 * driven through RecordingActivity.onFragmentAction and checked through recorded moves and
 * bundles, shown dialogs and rendered bitmaps. setUp fills the static member, web config, point
 * and reserve data in RootActivityImpl before building the activity, so every screen reads the
 * same prefix, member id and member number. Screens are found by fragment tag equal to the move
 * name, and views that are built later are awaited with idleUntil. Barcodes are checked by
 * decoding the ImageView's bitmap with ZXing. No server answers here, so requests end in the
 * connection-error message.
 */
package jp.gartador.sobaman.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.PointInfo;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RecordingActivity;
import jp.gartador.sobaman.RootActivityImpl;
import model.ReserveInfo;

/**
 * Fixes screen size and density for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PointAndReserveTest {

	private RecordingActivity activity;

	@Before
	public void setUp() {
		// The barcode expectations below are built from this prefix, member id and member number.
		RootActivityImpl.memberType2.prefix = "4 9";
		RootActivityImpl.memberInfo.memberId = "0000012345";
		RootActivityImpl.memberInfo.memberNo = 123456;
		RootActivityImpl.webConfig.barcodeType = "0";
		// Fresh PointInfo and ReserveInfo objects drop any state an earlier test left in these
		// static fields.
		RootActivityImpl.pointInfo = new PointInfo();
		RootActivityImpl.dataStore = new ReserveInfo();
		activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds, each advancing the looper 100 ms and sleeping 10 ms of real time so
		// background threads can progress; that is at most 30 s of looper time, after which the
		// assert fails the test.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private <T> T open(String move, Bundle args) throws InterruptedException {
		activity.onFragmentAction("test", move, args);
		shadowOf(Looper.getMainLooper()).idle();
		// The cast is unchecked because T is erased; a wrong type fails with ClassCastException at
		// the caller's assignment.
		@SuppressWarnings("unchecked")
		T screen = (T) activity.getSupportFragmentManager().findFragmentByTag(move);
		return screen;
	}

	private PointFragment openPoint() throws InterruptedException {
		PointFragment point = open("move_point", null);
		// loginButton turning non-null marks the point screen's views as built.
		idleUntil(() -> point.loginButton != null);
		return point;
	}

	private static String latestMessage() {
		// Reads the most recent AlertDialog; this fails if none has been shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static Result decode(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Copies the ARGB pixels into an RGBLuminanceSource; MultiFormatReader tries its formats
		// and throws NotFoundException if none matches.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
	}

	// ---- Point login ----

	@Test
	public void loginFormRefusesEmptyFieldsAndABadMail() throws Exception {
		PointFragment point = openPoint();
		// Both fields empty, then name only, then mail only, then a mail without a dotted domain:
		// each gets its own message.
		point.loginButton.performClick();
		assertEquals(activity.getString(R.string.point_mail_name_null), latestMessage());
		point.nameInput.setText("ヤマダタロウ");
		point.loginButton.performClick();
		assertEquals(activity.getString(R.string.point_mail_null), latestMessage());
		point.nameInput.setText("");
		point.mailInput.setText("taro@example.com");
		point.loginButton.performClick();
		assertEquals(activity.getString(R.string.point_name_null), latestMessage());
		point.nameInput.setText("ヤマダタロウ");
		point.mailInput.setText("taro@example");
		point.loginButton.performClick();
		assertEquals(activity.getString(R.string.point_chek_format_mail), latestMessage());
		// None of the refused forms sent a request.
		assertFalse(activity.names.contains("GET_POINT_REQUEST_START"));
	}

	@Test
	public void goodLoginSendsTheRequestAndShowsTheServersAnswer() throws Exception {
		PointFragment point = openPoint();
		point.mailInput.setText("taro@example.com");
		point.nameInput.setText("ヤマダタロウ");
		point.loginButton.performClick();

		// argOf returns the bundle sent with the latest action of that name.
		Bundle request = activity.argOf("GET_POINT_REQUEST_START");
		assertEquals("taro@example.com", request.getString("mail_address"));
		assertEquals("ヤマダタロウ", request.getString("name_kana"));
		// No server here: the point detail opens with the "no connection" code.
		idleUntil(() -> activity.names.contains("move_point_detail"));
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("サーバ疎通エラー", latestMessage());
	}

	// ---- Member barcode and the point screen's buttons ----

	@Test
	public void barcodeTakesTheConfiguredTypeAndOpensThePointSystemDialogOnce() throws Exception {
		RootActivityImpl.webConfig.barcodeType = "1";
		PointFragment point = openPoint();
		// Child 2 of pointFrame is a FrameLayout whose first child is the barcode image. Its
		// expected 13 digits are the Codabar case's 12 below plus the EAN-13 check digit.
		Result ean = decode((ImageView) ((FrameLayout) point.pointFrame.getChildAt(2)).getChildAt(0));
		assertEquals(BarcodeFormat.EAN_13, ean.getBarcodeFormat());
		assertEquals("4900000123456", ean.getText());

		View barcode = point.pointFrame.getChildAt(2);
		barcode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Tag");
		assertTrue(dialog.getDialog().isShowing());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// A second tap shows no dialog, because the point-system dialog is offered once.
		barcode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("Tag"));

		RootActivityImpl.webConfig.barcodeType = "2";
		point = open("move_member_barcode", null);
		// A final copy for the lambda, since point is reassigned.
		PointFragment codabar = point;
		idleUntil(() -> codabar.loginButton != null);
		Result result = decode((ImageView) ((FrameLayout) point.pointFrame.getChildAt(2)).getChildAt(0));
		assertEquals(BarcodeFormat.CODABAR, result.getBarcodeFormat());
		assertEquals("490000012345", result.getText());
	}

	@Test
	public void newUserAboutAndHistoryButtonsOpenTheirPages() throws Exception {
		// These activity fields supply the URLs the three buttons open.
		activity.newUserUrl = "http://localhost/point/new";
		activity.cardExpiry = "http://localhost/point/about";
		activity.cardNumber = "http://localhost/point/history";
		PointFragment point = openPoint();
		point.newUserButton.performClick();
		assertEquals("http://localhost/point/new", activity.argOf("move_web").getString("MOVE_URL"));
		// ACCESS is "1" only for the new-user page; the history page sends none.
		assertEquals("1", activity.argOf("move_web").getString("ACCESS"));
		// Child 5 of pointFrame holds the about and history buttons.
		FrameLayout buttons = (FrameLayout) point.pointFrame.getChildAt(5);
		buttons.getChildAt(0).performClick();
		assertEquals("http://localhost/point/about", activity.argOf("move_web").getString("MOVE_URL"));
		buttons.getChildAt(1).performClick();
		assertEquals("http://localhost/point/history", activity.argOf("move_web").getString("MOVE_URL"));
		assertNull(activity.argOf("move_web").getString("ACCESS"));
	}

	// ---- Point detail ----

	@Test
	public void pointDetailShowsTheCardForResult100() throws Exception {
		PointInfo info = RootActivityImpl.pointInfo;
		// Result code 100 makes the detail show the card.
		info.resultCode = "100";
		info.currentPoint = "1234";
		info.limitYear = "2027";
		info.limitMonth = "03";
		info.limitDay = "31";
		info.classId = "gold";
		PointDetailFragment detail = open("move_point_detail", null);
		idleUntil(() -> detail.cardFrame != null);

		assertEquals("1234", ((TextView) detail.cardFrame.getChildAt(1)).getText().toString());
		// The date is assembled from the year, month and day strings.
		assertEquals("2027年03月31日", ((TextView) detail.cardFrame.getChildAt(2)).getText().toString());
		assertEquals("ゴールド", ((TextView) detail.cardFrame.getChildAt(3)).getText().toString());
		// The member number of six digits gets a leading zero after the prefix.
		Result barcode = decode((ImageView) ((FrameLayout) detail.contentFrame.getChildAt(2)).getChildAt(0));
		assertEquals("490123456", barcode.getText());
	}

	@Test
	public void refreshAsksTheServerWaitsAndAnErrorCodeGoesBackToThePointScreen() throws Exception {
		RootActivityImpl.pointInfo.resultCode = "100";
		PointDetailFragment detail = open("move_point_detail", null);
		idleUntil(() -> detail.refreshLayout != null);

		// SwipeRefreshLayout keeps its listener in the private mListener field; reflection fetches
		// it so onRefresh can be called as a pull would call it.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(detail.refreshLayout)).onRefresh();
		idleUntil(() -> activity.names.contains("GET_POINT"));
		// The unreachable server gives the "no connection" code, shown once the wait ends.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("サーバ疎通エラー", latestMessage());
		// The positive button leads back to the point screen, recorded as move_point.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.names.contains("move_point"));
	}

	// ---- Reservation ----

	private ReserveFragment openReserve(int id) throws InterruptedException {
		// Every reservation test uses the date 2026/12/24; id -1 opens a new reservation.
		Bundle args = new Bundle();
		args.putString("RESERVE_DATE", "2026/12/24");
		args.putInt("RESERVE_ID", id);
		return open("move_reserve", args);
	}

	private static View child(ReserveFragment reserve, int index) {
		// In reserve_frame, child 4 is the start picker, 6 the end picker, 7 save and 8 delete, as
		// the tests use them.
		return ((FrameLayout) reserve.layoutRoot.findViewById(R.id.reserve_frame)).getChildAt(index);
	}

	/** Taps the row's picker button and sets the time in the 24-hour picker. */
	private static void pick(View button, int hour, int minute) {
		button.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime and the positive button hand the picked time to the dialog's listener.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reservationIsSavedWithItsTimes() throws Exception {
		ReserveFragment reserve = openReserve(-1);
		reserve.contentInput.setText("そば打ち体験");
		pick(child(reserve, 4), 10, 0);
		pick(child(reserve, 6), 11, 30);
		// The end view shows the reservation date with the picked time, in month/day/year order.
		assertEquals("12/24/2026 11:30", reserve.endTimeView.getText().toString());
		child(reserve, 7).performClick();

		Bundle sent = activity.argOf("reserve_add");
		// A new reservation keeps id -1 when it is sent.
		assertEquals(-1, sent.getInt("RESERVE_ID"));
		assertEquals("そば打ち体験", sent.getString("RESERVE_CONTENT"));
		assertEquals("2026/12/24", sent.getString("RESERVE_DATE"));
		assertEquals("10:00", sent.getString("RESERVE_START"));
		assertEquals("11:30", sent.getString("RESERVE_END"));
	}

	@Test
	public void reservationWithoutContentOrEndingBeforeItsStartIsRefused() throws Exception {
		ReserveFragment reserve = openReserve(-1);
		pick(child(reserve, 4), 12, 0);
		// First refusal: a start time is set but the content is empty.
		child(reserve, 7).performClick();
		assertFalse(activity.names.contains("reserve_add"));

		reserve.contentInput.setText("そば打ち体験");
		// An end of 11:00 before the 12:00 start is refused with the add-event error.
		pick(child(reserve, 6), 11, 0);
		child(reserve, 7).performClick();
		assertFalse(activity.names.contains("reserve_add"));
		assertEquals(activity.getString(R.string.dialog_add_event_error), latestMessage());
	}

	@Test
	public void existingReservationIsShownAndDeleted() throws Exception {
		RootActivityImpl.dataStore.getReserveItems().add(new ReserveInfo.Item(5, "打ち合わせ",
				new Date(2026 - 1900, 11, 24, 9, 15), null));
		ReserveFragment reserve = openReserve(5);
		assertEquals("打ち合わせ", reserve.contentInput.getText().toString());
		assertEquals("12/24/2026 09:15", reserve.startTimeView.getText().toString());
		child(reserve, 8).performClick();

		// Deleting sends reserve_add with the same id and empty content and start.
		Bundle sent = activity.argOf("reserve_add");
		assertEquals(5, sent.getInt("RESERVE_ID"));
		assertEquals("", sent.getString("RESERVE_CONTENT"));
		assertEquals("", sent.getString("RESERVE_START"));
	}
}
