/*
 * While boosting, this writes "gb_handsfree" = 1 to secure settings and listens for call-state
 * changes. It also starts and binds GameBoosterTelecomManager and asks the bound interface to
 * enter telecom mode. When a call goes off-hook, an audible music stream is muted and its unmuted
 * state is saved in RestorePrefs; when the call returns to idle, the saved state is put back.
 * stop() clears the setting and restores mute at once. On the serviceManager handler it then
 * unregisters the listener, after 3000 ms on API 21 and 22, and leaves telecom mode and unbinds.
 * restore() must run before start() to set the enabled flag.
 */
package com.xiaomi.gameboosterglobal.gbgservices

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.miui.gamebooster.service.IGameBoosterTelecomeManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.common.storage.prefs.RestorePrefs
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager
import com.xiaomi.gameboosterglobal.toolbox.dnd.GameBoosterTelecomManager
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.NullSafeUtil

class HandsFreeService(
    private val context: Context,
    private val serviceManager: GameBoosterServiceManager
) : FeatureService() {

    private var enabled = false
    /**
     * Last state seen by phoneStateListener. It starts at 0, which is CALL_STATE_IDLE, and is used
     * to detect an off-hook to idle transition.
     */
    private var callState = 0
    /**
     * Set true in start() and false only in unregisterPhoneStatusListener, so the listener is
     * removed once per registration.
     */
    private var listening = false
    /**
     * Non-null only between onServiceConnected and either onServiceDisconnected or the cleanup
     * posted by stop().
     */
    private var remoteService: IGameBoosterTelecomeManager? = null

    private fun postDelayedStop(delayMillis: Long) {
        serviceManager.handler.postDelayed(delayedStopRunnable, delayMillis)
    }

    /**
     * Checks boosting when it runs, not when it is posted, so the listener stays if boosting has
     * resumed; start() also cancels any pending run.
     */
    private val delayedStopRunnable = Runnable {
        if (!serviceManager.boosting) {
            unregisterPhoneStatusListener()
        }
    }

    private val phoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            GameLog.logDebug(TAG, "onCallStateChanged, lastCallState: $callState")
            // Only off-hook to idle restores the stream. Ringing to idle changes nothing, since no
            // mute happened. Repeated off-hook reports reach syncCallMute, which skips when the
            // stream is already at 0.
            if (callState == TelephonyManager.CALL_STATE_OFFHOOK && state == TelephonyManager.CALL_STATE_IDLE) {
                syncCallMute(context, false)
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                syncCallMute(context, true)
            }
            callState = state
        }
    }

    private fun unregisterPhoneStatusListener() {
        GameLog.logDebug(TAG, "unregisterPhoneStatusListener")
        if (listening) {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(
                phoneStateListener, PhoneStateListener.LISTEN_NONE
            )
            listening = false
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            remoteService =
                IGameBoosterTelecomeManager.Stub.asInterface(service)
            try {
                // Exceptions from the remote call are dropped. remoteService stays set, so stop()
                // still tries exitTelecomMode.
                remoteService?.enterTelecomMode()
            } catch (ignored: Exception) { }
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            remoteService = null
        }
    }

    companion object {
        private val TAG = HandsFreeService::class.java.simpleName

        fun restoreState(context: Context) {
            GameLog.logDebug(TAG, "restore")

            // always reset state
            syncCallMute(context, false)
            setHandsFreeSetting(context, false)
        }

        private fun isStreamMuted(context: Context): Boolean {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // A music volume of 0 counts as muted; the stream's mute flag is not consulted.
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
        }

        private fun syncCallMute(context: Context, isInCall: Boolean) {
            val isMute = isStreamMuted(context)

            if (isInCall) {
                // call connected
                if (!isMute) {
                    RestorePrefs.setHandsFreeIsMute(false)
                    setStreamMute(context, true)
                }
            } else {
                // call disconnected
                val lastHandsFreeMuteState = RestorePrefs.getHandsFreeIsMute()
                if (lastHandsFreeMuteState != -1) {
                    val mute = lastHandsFreeMuteState == 1
                    // Skips the adjustment when the stream already matches the saved state, but
                    // the slot is cleared either way.
                    if (mute != isMute) {
                        setStreamMute(context, mute)
                    }
                    RestorePrefs.clearHandsFreeIsMute()
                }
            }
        }

        private fun setStreamMute(context: Context, mute: Boolean) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

            // API 23 and up uses adjustStreamVolume with ADJUST_MUTE or ADJUST_UNMUTE and no
            // flags. Older levels use setStreamMute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    if (mute) AudioManager.ADJUST_MUTE else AudioManager.ADJUST_UNMUTE,
                    0
                )
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute)
            }
        }

        private fun setHandsFreeSetting(context: Context, enable: Boolean) {
            try {
                // A failure is only logged, so start() and stop() continue.
                Settings.Secure.putInt(context.contentResolver, "gb_handsfree", if (enable) 1 else 0)
            } catch (e: Exception) {
                GameLog.logErrorWithThrowable(TAG, "Settings.Secure putIntForUser failed!", e)
            }
        }
    }

    override fun restore() {
        // Both preferences must be on for start() to do anything.
        enabled = BoosterPrefs.isAntiDisturbEnabled() && BoosterPrefs.isAntiDisturbHandsFreeCallsEnabled()
    }

    override fun start() {
        if (enabled) {
            GameLog.logDebug(TAG, "start HandsFreeService")

            // Cancels a delayed unregister left by an earlier stop(), so it cannot remove the
            // listener registered below.
            serviceManager.handler.removeCallbacks(delayedStopRunnable)
            setHandsFreeSetting(context, true)

            listening = true
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(phoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE)

            val intent = Intent(context, GameBoosterTelecomManager::class.java)
            context.startService(intent)
            // Bind flags are 0, so the bind does not create the service. The startService call
            // above brings it up so the connection can be made.
            context.bindService(intent, serviceConnection, 0)
        }
    }

    override fun stop() {
        // Runs even when the feature is disabled, so every stop clears the setting.
        setHandsFreeSetting(context, false)

        if (enabled) {
            // On API 21 and 22 the unregister waits 3000 ms. On other levels it is posted with no
            // delay but still runs later on the handler.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
                postDelayedStop(0)
            } else {
                postDelayedStop(3000L)
            }

            // Restores the saved mute state at once, before the listener is removed.
            syncCallMute(context, false)

            // Posted to the same handler as the delayed stop. Telecom mode is left only if
            // onServiceConnected ran and set remoteService; the bind from start() is undone either
            // way.
            serviceManager.handler.post {
                if (remoteService != null) {
                    try {
                        remoteService?.exitTelecomMode()
                    } catch (ignored: Exception) { }
                    remoteService = null
                }
                NullSafeUtil.unbindServiceSafely(context, serviceConnection)
            }
        }
    }

    override fun isSupported(): Boolean {
        return true
    }

}
