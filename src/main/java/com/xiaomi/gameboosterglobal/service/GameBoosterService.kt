/*
 * This started service turns string commands into work. Each companion helper builds an explicit
 * intent for this service, adds an optional "command" extra and calls startService. onStartCommand
 * then dispatches on that extra. A GameBoosterServiceManager is created in onCreate and released
 * in onDestroy, so the icon-fetch commands reach the manager created for the same service
 * instance.
 */
package com.xiaomi.gameboosterglobal.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.xiaomi.gameboosterglobal.statistics.events.GameListEvents
import com.xiaomi.gameboosterglobal.util.GameLog

class GameBoosterService : Service() {
    companion object {
        private val tag: String = GameBoosterService::class.java.simpleName

        fun start(context: Context) {
            // With no extra, the service is only started or kept running. No branch of the when in
            // onStartCommand matches a missing command.
            sendCommand(context, null)
        }

        fun trackGameCount(context: Context) {
            sendCommand(context, "track_game_count")
        }

        fun fetchIconsConditionally(context: Context) {
            sendCommand(context, "fetch_icons_conditionally")
        }

        fun fetchIconsByForce(context: Context) {
            sendCommand(context, "fetch_icons_by_force")
        }

        private fun sendCommand(context: Context, command: String?) {
            val intent = Intent(context, GameBoosterService::class.java)
            if (command != null) {
                intent.putExtra("command", command)
            }
            context.startService(intent)
        }
    }

    /**
     * This is assigned in onCreate, which the framework runs before onStartCommand and onDestroy.
     */
    private lateinit var manager: GameBoosterServiceManager

    override fun onCreate() {
        super.onCreate()
        manager = GameBoosterServiceManager(this)
        GameLog.logDebug(tag, "start service")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After a sticky restart the system passes a null intent. The when then matches nothing
        // and does no work.
        when (intent?.getStringExtra("command")) {
            "track_game_count" -> {
                GameListEvents.reportInstalledGameCount()
            }

            "fetch_icons_conditionally" -> {
                manager.sendFetchIconsIfNeeded()
            }

            "fetch_icons_by_force" -> {
                manager.sendFetchIconsByForce()
            }
        }
        // START_STICKY has the system recreate the service after it is killed, without
        // redelivering the last command.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        manager.onDestroy()
        GameLog.logDebug(tag, "stop service")
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }
}
