/*
 * Binder contract for one blocking call, request, which sends a URL string and a map to a service
 * and returns a string. HttpServiceStub.asInterface gives callers either the local object or a
 * proxy. The proxy writes the descriptor, URL and map under code 1 and waits for the reply. The
 * stub's onTransact reads them back in the same order, calls the subclass's request, and writes a
 * no-exception header followed by the result.
 */
package com.xiaomi.push.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface HttpService extends IInterface {
    abstract class HttpServiceStub extends Binder implements HttpService {
        private static class HttpServiceProxy implements HttpService {
            private IBinder remote;

            HttpServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String request(String url, Map extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.xmsf.push.service.IHttpService");
                    data.writeString(url);
                    data.writeMap(extra);
                    // Flags 0 makes the call synchronous, so the calling thread blocks until the
                    // remote side has filled reply.
                    remote.transact(1, data, reply, 0);
                    // This must come before readString because the stub writes the exception
                    // header first. An exception reported in that header is rethrown here.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static HttpService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.xiaomi.xmsf.push.service.IHttpService");
            if (iInterface != null && iInterface instanceof HttpService) {
                return (HttpService) iInterface;
            }
            return new HttpServiceProxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.xiaomi.xmsf.push.service.IHttpService");
                    return true;
                case 1:
                    data.enforceInterface("com.xiaomi.xmsf.push.service.IHttpService");
                    // The map is rebuilt with this class's class loader, so any value types in it
                    // must be loadable from that loader.
                    String result = this.request(data.readString(), data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }

    String request(String url, Map extra) throws RemoteException;
}
