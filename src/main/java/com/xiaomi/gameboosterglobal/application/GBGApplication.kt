/*
 * Hands attachBaseContext and onCreate to AppBootstrap, so initCommon always runs before
 * initialize.
 */
package com.xiaomi.gameboosterglobal.application

import android.app.Application
import android.content.Context

class GBGApplication : Application() {
  private val bootstrap = AppBootstrap(this)

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)
    bootstrap.initCommon(base)
  }

  override fun onCreate() {
    super.onCreate()
    bootstrap.initialize()
  }

}
