package jp.gartador.sobaman.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for one-way beacon results from the service to each registered client.
 */
public interface iBeaconServiceCallback extends IInterface {

	void onBeaconRanged(String uuid, String major, String minor,
						int distance, int serialNo) throws RemoteException;

	public abstract class Stub extends Binder implements iBeaconServiceCallback {
		/**
		 * Must equal the code Proxy passes to transact.
		 */
		static final int TRANSACTION_onBeaconRanged = 1;
		private static final String DESCRIPTOR = "jp.gartador.sobaman.beacon.service.iBeaconServiceCallback";

		private static class Proxy implements iBeaconServiceCallback {
			public static iBeaconServiceCallback sDefaultImpl;
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onBeaconRanged(String uuid, String major, String minor,
					int distance, int serialNo) throws RemoteException {
				// Fields are written in the same order onTransact reads them: three strings, then
				// distance and serial number.
				Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken(Stub.DESCRIPTOR);
					obtain.writeString(uuid);
					obtain.writeString(major);
					obtain.writeString(minor);
					obtain.writeInt(distance);
					obtain.writeInt(serialNo);
					// FLAG_ONEWAY returns without waiting, so no reply parcel is used. The default
					// implementation is called only when transact returns false.
					if (!mRemote.transact(1, obtain, null, IBinder.FLAG_ONEWAY)
							&& getDefaultImpl() != null) {
						getDefaultImpl().onBeaconRanged(uuid, major, minor, distance, serialNo);
					}
				} finally {
					obtain.recycle();
				}
			}
		}

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * An object in the same process is returned directly. Otherwise calls go through a Proxy.
		 */
		public static iBeaconServiceCallback asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if (queryLocalInterface == null || !(queryLocalInterface
					instanceof iBeaconServiceCallback)) {
				return new iBeaconServiceCallback.Stub.Proxy(iBinder);
			}
			return (iBeaconServiceCallback) queryLocalInterface;
		}

		public static iBeaconServiceCallback getDefaultImpl() {
			return iBeaconServiceCallback.Stub.Proxy.sDefaultImpl;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flag) throws RemoteException {
			if (code != TRANSACTION_onBeaconRanged) {
				// Answers with the descriptor, the same reply ServiceStub gives for
				// INTERFACE_TRANSACTION.
				if (code == 1598968902) {
					parcel2.writeString(DESCRIPTOR);
					return true;
				}
				return super.onTransact(code, parcel, parcel2, flag);
			}
			// Rejects parcels whose interface token is not this descriptor.
			parcel.enforceInterface(DESCRIPTOR);
			onBeaconRanged(parcel.readString(), parcel.readString(), parcel.readString(),
					parcel.readInt(), parcel.readInt());
			return true;
		}
	}
}
