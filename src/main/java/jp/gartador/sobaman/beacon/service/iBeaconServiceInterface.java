/*
 * Binder interface that clients use to register and unregister an iBeaconServiceCallback with the
 * service. ServiceStub, which iBeaconService implements, turns incoming transactions back into
 * calls by reading the callback's binder and converting it with
 * iBeaconServiceCallback.Stub.asInterface. ServiceProxy, used by a remote client, writes the
 * interface token and the callback's binder and sends a one-way transaction. The descriptor and
 * both transaction codes must match on both ends.
 */
package jp.gartador.sobaman.beacon.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface iBeaconServiceInterface extends IInterface {

    void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException;

    void registerCallback(iBeaconServiceCallback callback) throws RemoteException;

    public abstract class ServiceStub extends Binder implements iBeaconServiceInterface {

        private static final String DESCRIPTOR = "jp.gartador.sobaman.beacon.service.iBeaconServiceInterface";
        /**
         * Codes start at FIRST_CALL_TRANSACTION, so register uses that value and unregister uses
         * the next one up; lower codes belong to the framework.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public ServiceStub() {
            // attachInterface lets queryLocalInterface return this object, and asInterface relies
            // on that to skip the proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Cast an IBinder object into an iBeaconServiceInterface interface,
         * generating a proxy if needed.
         */
        public static iBeaconServiceInterface asInterface(IBinder obj) {

            if ((obj == null)) {
                return null;
            }
            IInterface iIf = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the stub itself and their calls run directly; any other
            // binder is wrapped in a ServiceProxy that marshals each call.
            if (((iIf != null) && (iIf instanceof iBeaconServiceInterface))) {
                return ((iBeaconServiceInterface) iIf);
            }
            return new ServiceProxy(obj);
        }

        /**
         * Returns ServiceProxy.sDefaultImpl, which starts out as null, so the fallback in the
         * proxy methods does nothing until it is set.
         */
        public static iBeaconServiceInterface getDefaultImpl() {
            return ServiceProxy.sDefaultImpl;
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // on a mismatch, so a parcel meant for another interface is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    iBeaconServiceCallback _arg0;
                    // A null binder in the parcel becomes a null callback, because asInterface
                    // returns null for null.
                    _arg0 = iBeaconServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    iBeaconServiceCallback _arg0;
                    // RemoteCallbackList matches entries by their underlying binder, so a fresh
                    // proxy for the same client still finds the registered entry.
                    _arg0 = iBeaconServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ServiceProxy implements iBeaconServiceInterface {

            public static iBeaconServiceInterface sDefaultImpl;

            private IBinder mRemote;

            ServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void unregisterCallback(iBeaconServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the stub turns back into
                    // null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The call is one-way, so it returns without waiting for the service, and
                    // errors raised on the service side are not seen here.
                    if (!mRemote.transact(TRANSACTION_unregisterCallback, data, null, IBinder.FLAG_ONEWAY)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so passing this proxy across processes again sends
                // the service's own binder.
                return mRemote;
            }

            @Override
            public void registerCallback(iBeaconServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_registerCallback, data, null, IBinder.FLAG_ONEWAY)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(callback);
                    }
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
