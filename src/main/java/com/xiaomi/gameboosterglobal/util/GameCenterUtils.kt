/*
 * Registers a package with the activity manager service through a raw binder transaction, then
 * marks the game enabled in the toolbox and stores it as the hang-up package. The service object
 * is fetched by reflection from ActivityManager.getService, since the call goes straight to its
 * binder.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.ActivityManager
import android.app.IActivityManager
import android.content.Context
import android.os.Parcel
import android.os.RemoteException

import com.xiaomi.gameboosterglobal.common.storage.prefs.BoosterPrefs
import com.xiaomi.gameboosterglobal.toolbox.ToolboxUtils

import java.lang.reflect.InvocationTargetException

object GameCenterUtils {
    private const val gameCenterPackage = "com.xiaomi.gamecenter"
    private const val reservedCode = 96000000
    private const val defaultFlag = 1

    fun registerGameApp(pkg: String, context: Context) {
        // Both parcels come from the pool and are returned in the finally block, whether the call
        // succeeds or throws.
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            // The token is written first and the package name second; a parcel is read back in the
            // order it was written.
            data.writeInterfaceToken("android.app.IActivityManager")
            data.writeString(pkg)
            val method = ActivityManager::class.java.getDeclaredMethod("getService")
            method.isAccessible = true
            val iActivityManager = method.invoke(null)
            // Custom binder transaction sent directly to the activity manager service
            (iActivityManager as IActivityManager).asBinder()
                .transact(16777214, data, reply, 0)
            // These two steps run only if the transaction returns without throwing; any caught
            // exception skips them and is only logged.
            ToolboxUtils.setGameEnabled(context, pkg, true)
            BoosterPrefs.setHangUpPkg(pkg)
        } catch (e: RemoteException) {
            GameLog.logInfo("GameCenterUtils", e.toString())
        } catch (e: IllegalAccessException) {
            GameLog.logInfo("GameCenterUtils", e.toString())
        } catch (e: InvocationTargetException) {
            GameLog.logInfo("GameCenterUtils", e.toString())
        } catch (e: NoSuchMethodException) {
            GameLog.logInfo("GameCenterUtils", e.toString())
        } catch (e: NullPointerException) {
            GameLog.logInfo("GameCenterUtils", e.toString())
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
