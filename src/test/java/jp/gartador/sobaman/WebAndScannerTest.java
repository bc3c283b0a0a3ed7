/*
 * Robolectric tests of the web screen and the code scanners, driven through RecordingActivity's
 * onFragmentAction, whose names and args lists are read at matching indices. JUnit makes a new
 * test instance for each test, so the activity field gives every test a fresh activity, while
 * @After puts back the static store values the tests change. openWeb dispatches move_web and polls
 * until a new WebFragment has loaded a URL. The scanner tests pass ML Kit Barcode objects built on
 * proxies straight to the camera fragments' detection callback, and a shadow replaces ML Kit's
 * client factory.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import app.model.AppInfo;
import app.model.ScanHelper;
import jp.gartador.sobaman.fragment.WebFragment;
import jp.gartador.sobaman.fragment.codescanner.BarcodeCameraFragment;
import jp.gartador.sobaman.fragment.codescanner.QRCodeCameraFragment;

@RunWith(RobolectricTestRunner.class)
public class WebAndScannerTest {

	/**
	 * Built once per test instance, which means once per test.
	 */
	private final RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();

	@After
	public void resetStores() {
		RootActivityImpl.appInfo.registerUrl = "";
		RootActivityImpl.appInfo.clientId = "";
		RootActivityImpl.appInfo.clientSecret = "";
		RootActivityImpl.appInfo.qrStampList.clear();
		RootActivityImpl.appSettings.sessionPrefix = "";
		RootActivityImpl.memberInfo.memberNo = 0;
		RootActivityImpl.memberInfo.cardNumber = "";
		RootActivityImpl.webConfig.barcodeType = "";
	}

	/**
	 * Runs only the tasks already due, without moving the looper clock, for up to 200 rounds of 10
	 * ms sleep. It asserts nothing: if the condition never holds, a later assertion fails instead.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Fragment screen() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Opens the web screen as the other screens do and waits for its page to load. */
	private WebView openWeb(Bundle args) throws InterruptedException {
		Fragment previous = screen();
		activity.onFragmentAction("TopFragment", "move_web", args);
		// Compares against the previous screen so that a second openWeb does not stop at the web
		// screen already showing, and waits for loadUrl to have been called.
		idleUntil(() -> screen() != previous && screen() instanceof WebFragment && screen().getView() != null
				&& shadowOf((WebView) screen().getView().findViewById(R.id.webView1)).getLastLoadedUrl() != null);
		return screen().getView().findViewById(R.id.webView1);
	}

	private static Bundle url(String url) {
		Bundle args = new Bundle();
		args.putString("MOVE_URL", url);
		return args;
	}

	/** A barcode as ML Kit's detector reports it. */
	private static List<Barcode> scanned(String value, int format) {
		// The proxy answers getFormat and getRawValue and returns null for every other method,
		// which throws a NullPointerException for any other method that returns a primitive.
		BarcodeSource source = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(),
				new Class<?>[] {BarcodeSource.class},
				(proxy, method, a) -> method.getName().equals("getFormat") ? format
						: method.getName().equals("getRawValue") ? value : null);
		return Collections.singletonList(new Barcode(source));
	}

	@Test
	public void moveWebLoadsItsUrlWithTheHeadersOfItsKind() throws Exception {
		RootActivityImpl.appInfo.registerUrl = "http://localhost/register";
		RootActivityImpl.appInfo.clientId = "client-1";
		RootActivityImpl.appInfo.clientSecret = "secret-1";
		WebView register = openWeb(url("http://localhost/register"));
		assertEquals("http://localhost/register", shadowOf(register).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(register).getLastAdditionalHttpHeaders();
		assertEquals("client-1", headers.get("X-Pallet-Client-Id"));
		assertEquals("secret-1", headers.get("X-Pallet-Client-Secret"));

		activity.addMembersParam = true;
		RootActivityImpl.memberInfo.memberNo = 123;
		WebView page = openWeb(url("localhost/news"));
		assertEquals("https://localhost/news?members=0000123", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(page).getLastAdditionalHttpHeaders());
	}

	@Test
	public void linksOfOtherSchemesGoToTheSystemAndSessionPagesLoadOnceWithTheMember() throws Exception {
		WebView web = openWeb(url("http://localhost/top"));
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

		// A tel: link is taken from the web view (true) and handed to the system as an ACTION_VIEW
		// intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0312345678"));
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());

		assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost/other"));
		RootActivityImpl.appSettings.sessionPrefix = "http://localhost/member/";
		RootActivityImpl.memberInfo.memberNo = 45;
		// Once sessionPrefix matches, the view itself loads the link with the member number
		// appended, and true stops the plain load.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/member/card"));
		assertEquals("http://localhost/member/card?members=0000045", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * ML Kit's client: its runtime (Play services, Firebase transport) doesn't run here, and the
	 * scanner builds one as it closes.
	 */
	@Implements(BarcodeScanning.class)
	public static class ShadowBarcodeScanning {
		@Implementation
		protected static BarcodeScanner getClient(BarcodeScannerOptions options) {
			// Each call on this client returns null, so nothing reaches ML Kit's runtime.
			return (BarcodeScanner) Proxy.newProxyInstance(BarcodeScanner.class.getClassLoader(),
					new Class<?>[] {BarcodeScanner.class}, (proxy, method, a) -> null);
		}
	}

	@Test
	@Config(shadows = ShadowBarcodeScanning.class)
	public void thePagesQrCallOpensTheScannerAndTheValueReturnsToThePage() throws Exception {
		WebView web = openWeb(url("http://localhost/shop"));
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		((ScanHelper.Bridge) bridge).readQrCode("onQrRead");
		// The page's callback name reaches the scanner as its OMISE_MESSAGE argument.
		idleUntil(() -> screen() instanceof QRCodeCameraFragment);
		assertEquals("onQrRead", screen().getArguments().getString("OMISE_MESSAGE"));

		((QRCodeCameraFragment) screen()).onBarcodesDetected(scanned("SHOP-0042", Barcode.FORMAT_QR_CODE));
		idleUntil(() -> screen() instanceof WebFragment && shadowOf(web).getLastEvaluatedJavascript() != null);
		assertTrue(activity.names.contains("move_returns_result_qrcode_to_fragment_web"));
		// The scanned value returns as a call of that callback with the value quoted.
		assertEquals("onQrRead(\"SHOP-0042\");", shadowOf(web).getLastEvaluatedJavascript());

		// A third-party site that a link led to can't call the bridge.
		web.loadUrl("https://other.example/");
		((ScanHelper.Bridge) bridge).readQrCode("onQrRead");
		shadowOf(Looper.getMainLooper()).idle();
		// After the page moves to another host, the bridge call dispatches nothing, so move_qrcode
		// is still counted once.
		assertEquals(1, Collections.frequency(activity.names, "move_qrcode"));
	}

	@Test
	public void barcodeScannerInCardNumberModePassesOverOtherFormatsAndStoresTheNumber() throws Exception {
		RootActivityImpl.webConfig.barcodeType = "1";
		activity.onFragmentAction("TopFragment", "move_barcode", null);
		idleUntil(() -> screen() instanceof BarcodeCameraFragment);

		((BarcodeCameraFragment) screen()).onBarcodesDetected(scanned("SHOP-0042", Barcode.FORMAT_QR_CODE));
		// With barcodeType "1", a QR code is passed over and no card number update is sent.
		assertFalse(activity.names.contains("update_card_number"));
		((BarcodeCameraFragment) screen()).onBarcodesDetected(scanned("490123456789", Barcode.FORMAT_EAN_13));
		// The twelve-digit EAN-13 value is stored as thirteen digits with a leading zero.
		assertEquals("0490123456789", RootActivityImpl.memberInfo.cardNumber);
		assertEquals("InputBarcode", activity.args.get(activity.names.lastIndexOf("update_card_number")));
	}

	@Test
	public void aQrScanInStampModeSendsQrcodeStamp() throws Exception {
		RootActivityImpl.appInfo.qrStampList.add(new AppInfo.StampEntry(12, 5));
		activity.onFragmentAction("StampFragment", "move_qrcode", null);
		idleUntil(() -> screen() instanceof QRCodeCameraFragment);
		QRCodeCameraFragment scanner = (QRCodeCameraFragment) screen();

		// Code 99 is not in qrStampList, so the error dialog shows and no stamp is sent.
		scanner.onBarcodesDetected(scanned("99", Barcode.FORMAT_QR_CODE));
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_qrcode_exist_error), shadowOf(error).getMessage().toString());
		assertFalse(activity.names.contains("qrcode_stamp"));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		scanner.onBarcodesDetected(scanned("12", Barcode.FORMAT_QR_CODE));
		int sent = activity.names.indexOf("qrcode_stamp");
		// Code 12 matches the list entry, so qrcode_stamp is sent with the scanned value as
		// QRCODE_ID.
		assertEquals("12", ((Bundle) activity.args.get(sent)).getString("QRCODE_ID"));
	}
}
