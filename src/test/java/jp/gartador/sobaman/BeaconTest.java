/*
 * Checks the beacon path under Robolectric. The iBeacon service is created by hand and its binder
 * registered as the result of binding its component, so an activity with beacons on binds to it
 * and the service registers a BLE scan callback on the shadow adapter. Scan records are then fed
 * to that callback to check that only the iBeacon record reaches onBeaconRanged. A second test
 * shows the alert dialog activity and checks the intent its positive button starts.
 */
package jp.gartador.sobaman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.gartador.sobaman.beacon.service.iBeaconAlertDialogActivity;
import jp.gartador.sobaman.beacon.service.iBeaconService;
import jp.gartador.sobaman.beacon.service.iBeaconServiceInterface;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BeaconTest {

	/** The activity, noting the beacons it gets. */
	public static class Recording extends RootActivityImpl {
		/**
		 * Each entry is "uuid major minor distance"; the serial number is not kept.
		 */
		final List<String> beacons = new ArrayList<>();

		@Override
		public void onBeaconRanged(String uuid, String major, String minor, int distance, int serialNo) {
			beacons.add(uuid + " " + major + " " + minor + " " + distance);
			// Calling super keeps the activity's own handling, so the test sees the real behaviour
			// plus the record.
			super.onBeaconRanged(uuid, major, minor, distance, serialNo);
		}
	}

	@Test
	public void iBeaconRecordOfTheBoundServiceReachesTheActivityAndOtherAdvertisementsDoNot() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The shadow adapter is switched on before the service or the activity is started.
		shadowOf(adapter).setEnabled(true);
		// The service the activity binds when beacons are on.
		Intent bind = new Intent(app, iBeaconService.class).setAction(iBeaconServiceInterface.class.getName());
		iBeaconService service = Robolectric.buildService(iBeaconService.class, bind).create().get();
		// From here, binding to this component hands back the created service's own binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, iBeaconService.class), service.onBind(bind));
		ActivityController<Recording> controller = Robolectric.buildActivity(Recording.class).create();
		// The flag is set after create but before start and resume, so it is already on when the
		// later lifecycle steps run.
		controller.get().isBeaconEnabled = true;
		controller.start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// The service's scan is on: an iBeacon advertisement (UUID, major 1, minor 258, power -59).
		for (int i = 0; i < 100 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
			// The callback appears asynchronously, so this polls up to 100 times at 20 ms, about
			// two seconds.
			Thread.sleep(20);
		}
		byte[] record = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
				(byte) 0xe2, (byte) 0xc5, 0x6d, (byte) 0xb5, (byte) 0xdf, (byte) 0xfb, 0x48, (byte) 0xd2,
				(byte) 0xb0, 0x60, (byte) 0xd0, (byte) 0xf5, (byte) 0xa7, 0x10, (byte) 0x96, (byte) 0xe0,
				0x00, 0x01, 0x01, 0x02, (byte) 0xc5};
		// A short record that is not an iBeacon advertisement; the final assertion expects it to
		// add no entry.
		shadowOf(adapter).getLeScanCallbacks().iterator().next()
				.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:66"), -60, new byte[] {2, 1, 6, 3, 3, (byte) 0xaa, (byte) 0xfe});
		shadowOf(adapter).getLeScanCallbacks().iterator().next()
				.onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -70, record);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one entry is expected, so the first record must be ignored, not reported.
		assertEquals(List.of("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0 1 258 -70"), controller.get().beacons);
	}

	@Test
	public void beaconAlertOpensTheAppWithItsUuid() {
		Intent alert = new Intent(RuntimeEnvironment.getApplication(), iBeaconAlertDialogActivity.class)
				.putExtra("message", "ご来店ありがとうございます").putExtra("uuid", "E2C56DB5");
		iBeaconAlertDialogActivity activity = Robolectric.buildActivity(iBeaconAlertDialogActivity.class, alert).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ご来店ありがとうございます", shadowOf(dialog).getMessage().toString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The started intent names RootActivityImpl and carries the input "uuid" extra under the
		// key "UUID".
		assertEquals(RootActivityImpl.class.getName(), open.getComponent().getClassName());
		assertEquals("E2C56DB5", open.getStringExtra("UUID"));
		// The flag is tested with a bit mask, because other flags may also be set.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
