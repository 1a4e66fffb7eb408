/*
 * On every broadcast it receives, it resets the booster features in a fixed order.
 * AntiMsgController is switched off. The saved state of the network, HandsFree, display,
 * AntiMistakeTouch and audio components is restored. Preferences are initialized, and the toolbox
 * is toggled off last.
 */
package com.xiaomi.gameboosterglobal.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.xiaomi.gameboosterglobal.gbgservices.AntiMistakeTouchController
import com.xiaomi.gameboosterglobal.gbgservices.AntiMsgController
import com.xiaomi.gameboosterglobal.gbgservices.AudioOptimizationService
import com.xiaomi.gameboosterglobal.gbgservices.DisplayOptimizationService
import com.xiaomi.gameboosterglobal.gbgservices.HandsFreeService
import com.xiaomi.gameboosterglobal.gbgservices.NetworkOptimizationService
import com.xiaomi.gameboosterglobal.gbgservices.PreferenceInitializer
import com.xiaomi.gameboosterglobal.service.GameBoosterServiceManager

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The intent's action is never checked, so every broadcast delivered to this receiver runs
        // the same reset.
        initComponents(context)
    }

    private fun initComponents(context: Context) {
        AntiMsgController.switchOff(context)
        NetworkOptimizationService.restoreState()
        HandsFreeService.restoreState(context)
        DisplayOptimizationService.restoreState(context)
        AntiMistakeTouchController.restore(context)
        AudioOptimizationService.restoreState(context)
        PreferenceInitializer.initialize(context)
        GameBoosterServiceManager.toggleToolBox(context, false)
    }
}
