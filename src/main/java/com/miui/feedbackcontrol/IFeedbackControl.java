/*
 * Client side of a four-call Binder protocol. asInterface turns a service binder into an
 * IFeedbackControl, and Proxy sends each method as one transaction through a shared helper, call.
 * call writes the interface token and at most one argument, sends the request and returns the
 * checked reply. Getters read one int from that reply and setters discard it. Parcels come from a
 * pool, so every path recycles each parcel it obtained exactly once.
 */
package com.miui.feedbackcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the system power-keeper's feedback control service
 * (com.miui.powerkeeper/.feedbackcontrol.FeedbackControlService). Transaction codes are 1 through 4
 * in declaration order, and both sides must use the same numbering.
 */
public interface IFeedbackControl extends IInterface {
    /** The thermal mode; only mode 2 lets the app change anything. */
    int getMode() throws RemoteException;

    /** Whether game optimisation is on. */
    boolean isSupported() throws RemoteException;

    /**
     * Sent as an int, 1 for true and 0 for false, because call writes only Integer or String[]
     * arguments.
     */
    void setEnabled(boolean enabled) throws RemoteException;

    /** The packages the service treats as games. */
    void setWhitelist(String[] pkgs) throws RemoteException;

    /**
     * Implemented by the service side, which is the power-keeper's process; the app only calls it,
     * so no incoming transaction is dispatched here.
     */
    abstract class Stub extends Binder implements com.miui.feedbackcontrol.IFeedbackControl {
        /**
         * Written first in every request, so it must equal the service's descriptor character for
         * character.
         */
        private static final String DESCRIPTOR = "com.miui.powerkeeper.feedbackcontrol.IFeedbackControl";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns itself
            // and asInterface needs no proxy in this process.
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
        public static com.miui.feedbackcontrol.IFeedbackControl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a binder in this process that attached the same descriptor.
            IInterface inter = obj.queryLocalInterface(DESCRIPTOR);
            if (inter instanceof com.miui.feedbackcontrol.IFeedbackControl) {
                return (com.miui.feedbackcontrol.IFeedbackControl) inter;
            }
            // A remote binder gets a new Proxy on every call; a proxy holds nothing but the
            // binder, so extra instances change nothing.
            return new Proxy(obj);
        }

        /**
         * Sending side, used for the service in the power-keeper process. Every call waits for the
         * reply and rethrows the remote side's exception.
         */
        private static class Proxy implements com.miui.feedbackcontrol.IFeedbackControl {
            /**
             * Assigned once in the constructor; every transaction and asBinder use it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getMode() throws RemoteException {
                // A null argument means the request carries only the interface token.
                Parcel reply = call(1, null);
                try {
                    // The finally block recycles the reply after readInt has produced the return
                    // value.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel reply = call(2, null);
                try {
                    // The boolean travels as an int, and any non-zero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                // The reply holds nothing beyond the exception header, which call has already
                // checked, so it is recycled at once.
                call(3, enabled ? 1 : 0).recycle();
            }

            @Override
            public void setWhitelist(String[] pkgs) throws RemoteException {
                // instanceof is false for a null array, so a null pkgs sends the token with no
                // array and no null marker.
                call(4, pkgs).recycle();
            }

            /**
             * Sends one transaction with an optional int or string-array argument and returns the
             * reply, past its exception header, for the caller to read and recycle.
             */
            private Parcel call(int code, Object arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only setEnabled passes a boxed Integer; an argument of any type other than
                    // Integer or String[] writes nothing.
                    if (arg instanceof Integer) {
                        data.writeInt((Integer) arg);
                    } else if (arg instanceof String[]) {
                        data.writeStringArray((String[]) arg);
                    }
                    remote.transact(code, data, reply, 0);
                    // readException throws whatever the remote side recorded in the reply header,
                    // and it consumes that header so the caller's first read is the result.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // A failed reply never reaches a caller, so it is recycled here; on success
                    // the caller takes ownership of it.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is no longer needed once transact returns, so it is
                    // recycled on both the success and the failure path.
                    data.recycle();
                }
            }
        }
    }
}
