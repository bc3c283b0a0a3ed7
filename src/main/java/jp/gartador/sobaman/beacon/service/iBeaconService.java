/*
 * Background service that scans for BLE advertisements on its own thread and pushes each parsed
 * iBeacon to the client callbacks registered through its binder. Each advertisement goes from the
 * LeScanCallback through BeaconParser to broadcastBeacon, which walks the RemoteCallbackList.
 * Clients bind with an intent whose action is the iBeaconServiceInterface class name and then call
 * registerCallback. Interrupting the thread in onDestroy stops scanning.
 */
package jp.gartador.sobaman.beacon.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;

import beacon.BeaconParser;
import app.info.TimedEntry;

/**
 * ビーコンサービスクラス
 *
 */
public class iBeaconService extends Service {

	BluetoothManager bluetoothManager;

	private Thread scanThread;

	private String tag = "iBeaconService";

	/* BLEスキャン時間 */
	final long scanDurationMs = 2000;

	/* BLEスキャン停止時間 */
	final long pauseDurationMs = 5000;

	/**
	 * RemoteCallbackList is thread-safe and drops callbacks whose process has died; both the
	 * binder methods and the scan thread use it.
	 */
	private final RemoteCallbackList<iBeaconServiceCallback> callbacks = new RemoteCallbackList<>();

	private iBeaconServiceInterface.ServiceStub binder = new iBeaconServiceInterface.ServiceStub() {

		@Override
		public void unregisterCallback(iBeaconServiceCallback cb) {
			callbacks.unregister(cb);
		}

		@Override
		public void registerCallback(iBeaconServiceCallback cb) {
			callbacks.register(cb);
		}

	};

	/**
	 * スキャン結果を登録済みのコールバックにブロードキャストします。
	 */
	private void broadcastBeacon( String uuid, String major, String minor, int distance, int serialNo) {

		iBeaconServiceCallback broadcastedItem;
		// Each beginBroadcast must be matched by finishBroadcast. Catching RemoteException inside
		// the loop keeps one failing client from skipping the others or the finish call.
		int cnt = callbacks.beginBroadcast();

		for (int i = 0; i < cnt; i++) {
			try {
				broadcastedItem = callbacks.getBroadcastItem(i);
				broadcastedItem.onBeaconRanged(uuid, major, minor, distance, serialNo);
			} catch (RemoteException e) { }
		}
		callbacks.finishBroadcast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only an intent whose action equals the interface's class name receives the binder; any
		// other bind gets null.
		if (iBeaconServiceInterface.class.getName().equals(intent.getAction())) {
			
		return binder;

		}

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Bluetoothデバイスの初期化
		bluetoothManager =
				(BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

		// Bluetoothスキャン用スレッドの起動
		BeaconScanTask beaconScanTask = new BeaconScanTask(bluetoothAdapter);
		scanThread = new Thread(beaconScanTask);
		scanThread.start();
	}

	@Override
	public void onDestroy() {
		if (scanThread != null) {
			scanThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		// Bluetoothスキャン用スレッドの起動
		BeaconScanTask beaconScanTask = new BeaconScanTask(bluetoothAdapter);
		// onCreate has already started a thread, so a new one starts only when none exists or the
		// old one has ended; otherwise the task built above is discarded.
		if (scanThread == null || !scanThread.isAlive()) {
			scanThread = new Thread(beaconScanTask);
			scanThread.start();
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return Service.START_STICKY;
	}

	/**
	 * Beaconをスキャンするためのタスク
	 */
	public class BeaconScanTask implements Runnable {
		private BluetoothAdapter bluetoothAdapter = null;
		/**
		 * Nothing in the class sets this to false, so the inner loop ends only on interruption or
		 * when no adapter is found.
		 */
		private boolean scanning = true;

		private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
			{
				BeaconParser parser = new BeaconParser();
				TimedEntry beacon = parser.parse(scanRecord);
				if (beacon.getTag().isEmpty()) {
					return; // no iBeacon in this advertisement
				}

				// The parsed entry's tag, name, value and count are passed as uuid, major, minor
				// and serial number, with the raw RSSI passed as the distance.
				broadcastBeacon(beacon.getTag(), beacon.getName(), beacon.getValue(), rssi, beacon.getCount());

			}

		};

		private ArrayList<TimedEntry> beacons;

		private BeaconScanTask(BluetoothAdapter adapter) {
			this.bluetoothAdapter = adapter;
			this.beacons = new ArrayList<TimedEntry>();
		}

		@Override
		public void run() {
			// The outer loop re-enters the inner loop after a break caused by a missing adapter,
			// and the adapter is then looked up again.
			while (!Thread.currentThread().isInterrupted()) {
				while (scanning && !Thread.currentThread().isInterrupted()) {
					try {
						if (bluetoothAdapter == null) {
							bluetoothAdapter = bluetoothManager.getAdapter();
						}
						// Bluetooth非対応
						if (bluetoothAdapter == null) {
							break;
						}

						if (!bluetoothAdapter.isEnabled())
						{
							// Bluetooth無効
							continue;
						}

						// A refused scan shows a "failed" toast on the main thread and retries
						// after a pause.
						boolean result = bluetoothAdapter.startLeScan(leScanCallback);
						if (!result) {
							// スキャンを開始できない
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(iBeaconService.this, "failed", Toast.LENGTH_SHORT).show();
								}
							});
							Thread.sleep(pauseDurationMs);
							continue;
						}

						// One cycle scans for scanDurationMs (2 s), stops, then pauses for
						// pauseDurationMs (5 s), so scanning covers about 2 s of every 7 s.
						Thread.sleep(scanDurationMs);
						bluetoothAdapter.stopLeScan(leScanCallback);

						Thread.sleep(pauseDurationMs);
					} catch (InterruptedException e) {
						// An interrupt during either sleep stops any running scan and ends the
						// thread.
						bluetoothAdapter.stopLeScan(leScanCallback);
						return;
					}
				}
			}
		}
	}

}
