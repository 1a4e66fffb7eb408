/*
 * Splits application startup into two phases. initCommon runs from attachBaseContext and sets up
 * GameApp and the MiuiSystemInfo values. initialize runs from onCreate and starts the booster
 * service, Firebase, remote config, the game-list job, analytics and the Glide settings.
 */
package com.xiaomi.gameboosterglobal.application

import android.app.Application
import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.MemoryCategory
import com.google.firebase.FirebaseApp
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.app.RemoteConfigManager
import com.xiaomi.gameboosterglobal.common.storage.prefs.CommonPrefs
import com.xiaomi.gameboosterglobal.service.GameBoosterService
import com.xiaomi.gameboosterglobal.service.GameListSync
import com.xiaomi.gameboosterglobal.statistics.core.setUp
import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo

class AppBootstrap(private val application: Application) {

  fun initCommon(base: Context) {
    GameApp.init(application)
    // Fills the cached region and MIUI version, which the request headers and the game-list sync
    // read without filling
    MiuiSystemInfo.PropertyReader.readRegion()
    MiuiSystemInfo.PropertyReader.readUiVersion()
  }

  fun initialize() {
    // Only the service start waits for the privacy agreement; every call below it runs either way.
    if (CommonPrefs.hasAgreedPrivacyAgreement()) {
      GameBoosterService.start(application)
    }

    FirebaseApp.initializeApp(application)
    RemoteConfigManager.init()
    GameListSync.scheduleUpdateJob()
    setUp(application)
    // With LOW, Glide's memory cache and bitmap pool use at most half of their default maximum
    // size.
    Glide.get(application).setMemoryCategory(MemoryCategory.LOW)
  }
}
