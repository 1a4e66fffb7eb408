package com.miui.gamebooster.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the telecom mode that hands-free calls switch on during a boost. Transaction
 * codes are 1 and 2 in declaration order, and both sides must use the same numbering.
 */
public interface IGameBoosterTelecomeManager extends IInterface {
    void enterTelecomMode() throws RemoteException;

    void exitTelecomMode() throws RemoteException;

    /**
     * Receiving side: the service implements both calls, and onTransact dispatches the codes.
     */
    abstract class Stub extends Binder implements com.miui.gamebooster.service.IGameBoosterTelecomeManager {
        private static final String DESCRIPTOR = "com.miui.gamebooster.service.IGameBoosterTelecomeManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * proxy otherwise.
         */
        public static com.miui.gamebooster.service.IGameBoosterTelecomeManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface inter = obj.queryLocalInterface(DESCRIPTOR);
            if (inter instanceof com.miui.gamebooster.service.IGameBoosterTelecomeManager) {
                return (com.miui.gamebooster.service.IGameBoosterTelecomeManager) inter;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    this.enterTelecomMode();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.exitTelecomMode();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side, for a service in another process. Each call waits for the reply and
         * rethrows the remote side's exception.
         */
        private static class Proxy implements com.miui.gamebooster.service.IGameBoosterTelecomeManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void enterTelecomMode() throws RemoteException {
                call(1);
            }

            @Override
            public void exitTelecomMode() throws RemoteException {
                call(2);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
