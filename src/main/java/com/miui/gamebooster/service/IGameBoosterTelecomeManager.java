/*
 * Declares two calls with no arguments and a Stub that has neither transaction handling nor a
 * proxy. asInterface can therefore only return the Stub object itself, found through the
 * descriptor the Stub attached.
 */
package com.miui.gamebooster.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the telecom mode that hands-free calls switch on during a boost. The service
 * (GameBoosterTelecomManager) runs in the app's own process and is not exported, so its binder is
 * only ever reached as the local object.
 */
public interface IGameBoosterTelecomeManager extends IInterface {
    void enterTelecomMode();

    void exitTelecomMode();

    /**
     * The service implements both calls on a Stub, which it returns from onBind.
     */
    abstract class Stub extends Binder implements com.miui.gamebooster.service.IGameBoosterTelecomeManager {
        /**
         * The key under which the constructor registers the Stub and under which asInterface looks
         * it up.
         */
        private static final String DESCRIPTOR = "com.miui.gamebooster.service.IGameBoosterTelecomeManager";

        public Stub() {
            // Registers the Stub so queryLocalInterface on it returns the Stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns the Stub behind the binder, or null for a null binder or any other one.
         */
        public static com.miui.gamebooster.service.IGameBoosterTelecomeManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface inter = obj.queryLocalInterface(DESCRIPTOR);
            if (inter instanceof com.miui.gamebooster.service.IGameBoosterTelecomeManager) {
                return (com.miui.gamebooster.service.IGameBoosterTelecomeManager) inter;
            }
            // A binder from another process has no local interface, and there is no Proxy to wrap
            // it in, so callers must handle a null result.
            return null;
        }
    }
}
