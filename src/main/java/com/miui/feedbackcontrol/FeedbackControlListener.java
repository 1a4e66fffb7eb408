/*
 * Defines a Binder callback contract for eight feedback events that take no arguments, plus the
 * Stub and Proxy pair that carries them between processes. A caller turns an IBinder into a
 * listener with FeedbackControlListenerStub.asInterface and then invokes an event. The proxy puts
 * only the interface descriptor into a parcel and sends it one-way under a fixed transaction code.
 * The receiving stub's onTransact checks the descriptor and calls the matching abstract method on
 * its subclass. Codes 1 through 8 and the descriptor string form the wire contract, so both sides
 * must use the same values.
 */
package com.miui.feedbackcontrol;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FeedbackControlListener extends IInterface {
    void onFeedbackStart() throws RemoteException;

    void onFeedbackStop() throws RemoteException;

    void onFeedbackPause() throws RemoteException;

    void onFeedbackResume() throws RemoteException;

    void onFeedbackTimeout() throws RemoteException;

    void onFeedbackReset() throws RemoteException;

    void onFeedbackUpdate() throws RemoteException;

    void onFeedbackEnd() throws RemoteException;

    /**
     * Concrete listeners extend this stub and implement the eight callbacks. Calls from another
     * process reach them through onTransact, while in-process callers that got the object from
     * asInterface call them directly.
     */
    abstract class FeedbackControlListenerStub extends Binder implements com.miui.feedbackcontrol.FeedbackControlListener {

        private static class FeedbackControlListenerProxy implements com.miui.feedbackcontrol.FeedbackControlListener {
            private IBinder remote;

            FeedbackControlListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFeedbackStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token is this descriptor string, not the Java package name. The
                    // receiver's enforceInterface compares against that exact text, so changing it
                    // on one side only gets every call rejected.
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    // Code 1 must equal the case that dispatches to onFeedbackStart. FLAG_ONEWAY
                    // with a null reply parcel means the call returns without waiting, and no
                    // result or remote exception comes back.
                    remote.transact(1, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    remote.transact(2, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    remote.transact(3, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    remote.transact(4, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackTimeout() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    remote.transact(5, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    remote.transact(6, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    remote.transact(7, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFeedbackEnd() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    // Code 8 is the highest code onTransact recognizes, so a new callback needs
                    // the next free code in both this proxy and the switch.
                    remote.transact(8, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. A binder whose queryLocalInterface yields this listener type
         * is returned as-is, so calls stay in-process. Any other binder is wrapped in a new proxy
         * each time this is called.
         */
        public static com.miui.feedbackcontrol.FeedbackControlListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface inter = obj.queryLocalInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
            if (inter != null && inter instanceof com.miui.feedbackcontrol.FeedbackControlListener) {
                return (com.miui.feedbackcontrol.FeedbackControlListener) inter;
            }
            return new FeedbackControlListenerProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the descriptor query with the same string the proxy writes, so a peer
                // can check which interface this binder serves.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    return true;
                case 1:
                    // enforceInterface throws SecurityException when the incoming token differs,
                    // so a callback runs only for parcels built with this descriptor.
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    // Nothing is written to reply for codes 1 to 8, matching the proxy's one-way
                    // calls, which pass no reply parcel.
                    this.onFeedbackStart();
                    return true;
                case 2:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackStop();
                    return true;
                case 3:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackPause();
                    return true;
                case 4:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackResume();
                    return true;
                case 5:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackTimeout();
                    return true;
                case 6:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackReset();
                    return true;
                case 7:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackUpdate();
                    return true;
                case 8:
                    data.enforceInterface("com.miui.powerkeeper.feedbackcontrol.IFeedbackControlListener");
                    this.onFeedbackEnd();
                    return true;
                default: {
                    // Codes other than 1 to 8 and the descriptor query go to Binder's own handling
                    // of the system's reserved codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
