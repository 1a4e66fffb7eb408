/*
 * Holds a LiveData value that is delivered once rather than replayed. setValue raises a pending
 * flag, and the wrapping observer clears it atomically before forwarding. As a result, a newly
 * registered or restarted observer does not receive an already-consumed value.
 */
package com.xiaomi.gameboosterglobal.common.livedata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import com.xiaomi.gameboosterglobal.util.GameLog
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        // With several observers, only the first whose wrapper clears the flag receives each
        // value.
        if (hasActiveObservers()) {
            GameLog.logWarning(TAG, "Multiple observers registered but"
                    + " only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, object : Observer<T> {
            override fun onChanged(t: T?) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t)
                }
            }
        })
    }

    @MainThread
    override fun setValue(t: T?) {
        // The flag must be raised before dispatch so the wrapper sees it during super.setValue.
        pending.set(true)
        super.setValue(t)
    }

    companion object {

        private val TAG = "SingleLiveEvent"
    }

}
