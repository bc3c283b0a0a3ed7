package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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

import app.model.AppInfo;
import app.model.FeatureFlags;
import app.model.StampCountInfo;
import app.model.StampInfoSource;
import app.model.StampRecordList;
import jp.gartador.sobaman.fragment.StampFragment;
import jp.gartador.sobaman.fragment.nfc.NFCReadService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StampCardTest {

	/** The activity, noting each action its dispatcher gets (with a Bundle's QRCODE_ID). */
	public static class Recording extends RootActivityImpl {
		final List<String> moves = new ArrayList<>();

		@Override
		public void onFragmentAction(String sender, String name, Object arg) {
			moves.add(name + (arg instanceof Bundle ? " " + ((Bundle) arg).getString("QRCODE_ID") : ""));
			super.onFragmentAction(sender, name, arg);
		}
	}

	@Before
	public void fillStores() {
		// What the server would give the stamp card.
		RootActivityImpl.stampInfoSource = new StampInfoSource();
		RootActivityImpl.stampRecordList = new StampRecordList();
		RootActivityImpl.featureFlags = new FeatureFlags();
		RootActivityImpl.stampCountInfo = new StampCountInfo();
		RootActivityImpl.stampCountInfo.countText = "6";
		RootActivityImpl.appInfo.qrStampList.clear();
		RootActivityImpl.appInfo.qrStampList.add(new AppInfo.StampEntry(12, 30));
		RootActivityImpl.appInfo.qrEnabled = false;
		RootActivityImpl.appInfo.echossEnabled = false;
		RootActivityImpl.memberInfo.memberCode = "gold";
		RootActivityImpl.stampInfoSource.stampImagePaths.put("gold", "stamp/stamp_card.png");
		RootActivityImpl.stampInfoSource.explainTexts.put("gold", "10個でクーポン");
	}

	private static void addStamps(String... types) {
		for (String type : types) {
			RootActivityImpl.stampInfoSource.stamps.add(new StampInfoSource.StampInfo(type, 0, "1/2"));
		}
	}

	/** Opens the card from the footer's move and waits for its delayed build. */
	private static StampFragment openCard(Recording activity) throws Exception {
		activity.onFragmentAction("FooterFragment", "move_stamp", null);
		shadowOf(Looper.getMainLooper()).idle();
		StampFragment card = (StampFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		// Runs the build alone, before the next frame draws its animations.
		for (int i = 0; i < 60 && card.getView().findViewWithTag("STAMP_0") == null; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(50);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertTrue(card == activity.stampFragment);
		return card;
	}

	/** Whether the stamp's image is of the colour (the placeholders are one colour each). */
	private static boolean hasColour(View stamp, int rgb) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) stamp).getDrawable()).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, 2);
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void cardShowsItsGridWithTheStampsByTypeAndItsButtons() throws Exception {
		RootActivityImpl.stampInfoSource.gridLayoutNames.put("gold", "4×4");
		addStamps("install", "introduce", "visit", "visit", "visit", "visit");
		// A QR stamp: its QR code 12 gives stamp 30, whose image is downloaded.
		RootActivityImpl.stampInfoSource.stamps.add(new StampInfoSource.StampInfo("QR", 12, "1/3"));
		RootActivityImpl.memberInfo.previousCount = 7;
		RootActivityImpl.appInfo.qrEnabled = true;
		RootActivityImpl.featureFlags.qrReaderVisible = true;
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		StampFragment card = openCard(activity);

		View root = card.getView();
		float ratio = activity.getZoomLevel() * activity.getTouchScaleZ();
		int topOffset = (int) (activity.getTouchScaleX() * 0.092); // a member code other than regular
		// 4×4: index 5 is in row 1, column 1.
		FrameLayout.LayoutParams slot = (FrameLayout.LayoutParams) root.findViewWithTag("STAMP_5").getLayoutParams();
		assertEquals((int) (215 * ratio), slot.leftMargin);
		assertEquals((int) (270 * ratio + topOffset), slot.topMargin);
		assertNull(root.findViewWithTag("STAMP_7"));
		assertEquals("1/2", ((TextView) root.findViewWithTag("STAMP_TEXT_5")).getText().toString());
		// The slot images by type: install (green), introduce (blue), a plain stamp (red).
		assertTrue(hasColour(root.findViewWithTag("STAMP_0"), 0x2e7d32));
		assertTrue(hasColour(root.findViewWithTag("STAMP_1"), 0x1565c0));
		assertTrue(hasColour(root.findViewWithTag("STAMP_5"), 0xc0392b));
		// The QR stamp waits for its image, its label hidden. No server here: it gets the plain image.
		assertNull(((ImageView) root.findViewWithTag("STAMP_6")).getDrawable());
		assertEquals(View.INVISIBLE, root.findViewWithTag("STAMP_TEXT_6").getVisibility());
		for (int i = 0; i < 20 && ((ImageView) root.findViewWithTag("STAMP_6")).getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(hasColour(root.findViewWithTag("STAMP_6"), 0xc0392b));
		assertEquals(View.VISIBLE, root.findViewWithTag("STAMP_TEXT_6").getVisibility());
		// Below the sheet: the count, the QR button (no NFC button), the explanation image and text.
		ViewGroup column = root.findViewById(R.id.stamp_linear);
		assertEquals(5, column.getChildCount());
		assertEquals("6", ((TextView) ((ViewGroup) column.getChildAt(1)).getChildAt(1)).getText().toString());
		assertEquals("10個でクーポン", ((TextView) column.getChildAt(4)).getText().toString());
		// No new stamp: no animation, no unread update. The QR button asks for the scanner in stamp mode.
		assertFalse(activity.moves.contains("unread_stamp_update"));
		assertNull(root.findViewWithTag("STAMP_5").getAnimation());
		column.getChildAt(2).performClick();
		assertEquals("move_qrcode", activity.moves.get(activity.moves.size() - 1));
	}

	@Test
	public void memberNumberOnTheSheetStaysOnOneLine() throws Exception {
		RootActivityImpl.memberInfo.memberNo = 80417;
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		activity.showMobileNumber = true;
		StampFragment card = openCard(activity);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		ArrayList<View> found = new ArrayList<>();
		card.getView().findViewsWithText(found, "0080417", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, ((TextView) found.get(0)).getLineCount());
		RootActivityImpl.memberInfo.memberNo = 0;
	}

	@Test
	public void newStampPlaysItsAnimationAndTheFullCardIsCompletedThroughTheOverlay() throws Exception {
		RootActivityImpl.stampInfoSource.gridLayoutNames.put("gold", "3×1");
		addStamps("visit", "visit", "visit");
		RootActivityImpl.memberInfo.previousCount = 2;
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		StampFragment card = openCard(activity);

		View root = card.getView();
		// The third stamp is new: it plays the add animation, and the seen count changed.
		assertNull(root.findViewWithTag("STAMP_1").getAnimation());
		assertNotNull(root.findViewWithTag("STAMP_2").getAnimation());
		assertTrue(activity.moves.contains("unread_stamp_update"));
		assertTrue(activity.isBusy);
		assertFalse(activity.moves.contains("complete_stamp"));
		// It fills the 3×1 card: at the end of its animation the card is complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("complete_stamp", activity.moves.get(activity.moves.size() - 1));
		ViewGroup screens = activity.findViewById(R.id.drawer_layout);
		assertTrue(activity.overlayVisible);
		View overlay = screens.getChildAt(screens.getChildCount() - 1);

		// The server's new card holds one stamp. A tap on the overlay clears it and lays the new card out.
		RootActivityImpl.stampInfoSource.stamps.subList(1, 3).clear();
		RootActivityImpl.memberInfo.previousCount = 0;
		overlay.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, screens.indexOfChild(overlay));
		assertFalse(activity.overlayVisible);
		assertFalse(activity.isBusy);
		ViewGroup frame = (ViewGroup) ((ViewGroup) root.findViewById(R.id.stamp_linear)).getChildAt(0);
		assertEquals(2, frame.getChildCount()); // the stamp and its label
		assertNotNull(root.findViewWithTag("STAMP_0"));
	}

	@Test
	public void nfcTagReadThroughTheServiceSendsItsStamp() throws Exception {
		addStamps("visit");
		RootActivityImpl.memberInfo.previousCount = 1;
		RootActivityImpl.featureFlags.nfcButtonVisible = true;
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
		StampFragment card = openCard(activity);

		// The NFC button opens the reading dialog, which turns the reader on.
		ViewGroup column = card.getView().findViewById(R.id.stamp_linear);
		column.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("open_nfc_dialog", activity.moves.get(activity.moves.size() - 1));
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NFCDialog"));
		assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(activity)).isInReaderMode());

		// The tag's NDEF message (a text record holding a stamp QR code id) goes through NFCReadService.
		Intent read = new Intent().putExtra("message", new NdefMessage(NdefRecord.createTextRecord("ja", "12")));
		Robolectric.buildService(NFCReadService.class).create().get().processIntent(read);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("nfc_stamp 12", activity.moves.get(activity.moves.size() - 1));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NFCDialog"));
	}

	@Test
	public void nfcSwitchedOffOffersItsSettings() throws Exception {
		addStamps("visit");
		RootActivityImpl.memberInfo.previousCount = 1;
		RootActivityImpl.featureFlags.nfcButtonVisible = true;
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
		StampFragment card = openCard(activity);

		((ViewGroup) card.getView().findViewById(R.id.stamp_linear)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.dialog_open_setting_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("NFCDialog"));
	}

	@Test
	public void stampDeviceThatCannotStartShowsTheInitError() throws Exception {
		addStamps("visit");
		RootActivityImpl.memberInfo.previousCount = 1;
		RootActivityImpl.appInfo.echossEnabled = true;
		Recording activity = Robolectric.buildActivity(Recording.class).setup().get();
		StampFragment card = openCard(activity);
		assertEquals(View.VISIBLE, card.getView().findViewById(R.id.necView).getVisibility());
		// No stamp device here: the SDK's start answers with its error.
		assertEquals(activity.getString(R.string.dialog_necstamp_init_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
