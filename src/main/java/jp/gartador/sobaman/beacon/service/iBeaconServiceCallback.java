/*
 * Binder interface through which the service hands each ranged beacon to a client. Stub is the
 * receiving side: onTransact unpacks transaction 1 into onBeaconRanged. Proxy is the sending side
 * for a remote binder; it writes the interface token and the five values in a fixed order and
 * sends them one-way. asInterface returns the local object in the same process and wraps the
 * binder in a Proxy otherwise.
 */
package jp.gartador.sobaman.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface iBeaconServiceCallback extends IInterface {

	void onBeaconRanged(String uuid, String major, String minor,
						int distance, int serialNo) throws RemoteException;

	public abstract class Stub extends Binder implements iBeaconServiceCallback {
		/**
		 * Both sides must use the same code, because Proxy sends it and onTransact dispatches on
		 * it.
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
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					data.writeString(uuid);
					data.writeString(major);
					data.writeString(minor);
					data.writeInt(distance);
					data.writeInt(serialNo);
					// FLAG_ONEWAY returns without waiting and sends no reply parcel; the default
					// implementation is called only when transact returns false and one is set.
					if (!mRemote.transact(Stub.TRANSACTION_onBeaconRanged, data, null, IBinder.FLAG_ONEWAY)
							&& getDefaultImpl() != null) {
						getDefaultImpl().onBeaconRanged(uuid, major, minor, distance, serialNo);
					}
				} finally {
					// Recycled in finally so the pooled parcel is released even if transact
					// throws.
					data.recycle();
				}
			}
		}

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static iBeaconServiceCallback asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			// A null lookup, or a local object of another type, means the binder belongs to
			// another process, so calls must be marshalled through a Proxy.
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
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != TRANSACTION_onBeaconRanged) {
				// INTERFACE_TRANSACTION is answered with the descriptor; any other unknown code
				// falls through to Binder's default handling.
				if (code == INTERFACE_TRANSACTION) {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			// Reads must follow the Proxy's write order: the three strings first, then distance,
			// then serial number.
			onBeaconRanged(data.readString(), data.readString(), data.readString(),
					data.readInt(), data.readInt());
			return true;
		}
	}
}
