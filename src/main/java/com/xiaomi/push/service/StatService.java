/*
 * Binder contract for a single fire-and-forget call, recordStat, which carries one package-name
 * string. StatServiceStub.asInterface gives callers the local object or a proxy. The proxy writes
 * the descriptor and the string under code 1. The stub's onTransact checks the descriptor, reads
 * the string back and passes it to the subclass's recordStat, writing nothing to reply.
 */
package com.xiaomi.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StatService extends IInterface {
    abstract class StatServiceStub extends Binder implements StatService {
        private static class StatServiceProxy implements StatService {
            private IBinder remote;

            StatServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void recordStat(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.xmsf.push.service.IStatService");
                    data.writeString(packageName);
                    // A one-way call: there is no reply parcel, the caller does not block,
                    // and failures inside the service are not reported back.
                    remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * A null binder yields null. A binder that exposes this interface locally is returned
         * unwrapped, and any other binder gets a new proxy.
         */
        public static StatService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.xiaomi.xmsf.push.service.IStatService");
            if (iInterface != null && iInterface instanceof StatService) {
                return (StatService) iInterface;
            }
            return new StatServiceProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.xiaomi.xmsf.push.service.IStatService");
                    return true;
                case 1:
                    // Throws SecurityException if the token differs from the one the proxy writes,
                    // so only parcels built for this descriptor reach recordStat.
                    data.enforceInterface("com.xiaomi.xmsf.push.service.IStatService");
                    this.recordStat(data.readString());
                    return true;
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    void recordStat(String packageName) throws RemoteException;
}
