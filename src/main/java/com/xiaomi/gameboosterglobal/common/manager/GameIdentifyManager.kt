/*
 * Registers installed packages as boosted games through the app's content provider, and fills in
 * missing icon paths from a remote service. Package names pass through buildGameValues, which
 * drops packages that are null, in the helper or source categories, or absent from the game table;
 * the rest are inserted in bulk or one at a time. The icon path reads boosted games lacking a big
 * icon and sends their package names to the accelerator API in batches of ten. Changed icon and
 * lan icon paths are written back with provider updates, and each batch starts only after the
 * previous response.
 */
package com.xiaomi.gameboosterglobal.common.manager

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import com.xiaomi.gameboosterglobal.bean.BigIconBean
import com.xiaomi.gameboosterglobal.bean.IconInfo
import com.xiaomi.gameboosterglobal.common.annotation.Keep
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.common.http.RetrofitHttpClient
import com.xiaomi.gameboosterglobal.common.http.api.AcceleratorApi
import com.xiaomi.gameboosterglobal.common.storage.room.BoostedGame
import com.xiaomi.gameboosterglobal.common.storage.room.DbHelper
import com.xiaomi.gameboosterglobal.common.storage.room.Game
import com.xiaomi.gameboosterglobal.util.AppUtils
import com.xiaomi.gameboosterglobal.util.GameLog
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

object GameIdentifyManager {

    /**
     * Content Uri of the boostedGames table, shared by the insert and update calls below.
     */
    private val BOOSTED_GAMES_URI = Uri.Builder().apply {
        scheme(ContentResolver.SCHEME_CONTENT)
        authority("com.xiaomi.gameboosterglobal.provider")
        path("boostedGames")
    }.build()


    /**
     * Returns the row count reported by bulkInsert; rejected packages are left out, so the array
     * may be empty.
     */
    fun insertAllGames(): Int {
        val packages = AppUtils.getInstalledApps(GameApp.getApplication())
        val listItemValues = ArrayList<ContentValues>()
        for (packageInfo in packages) {
            buildGameValues(packageInfo.packageName)?.let { listItemValues.add(it) }
        }
        return GameApp.getApplication().contentResolver.bulkInsert(
            BOOSTED_GAMES_URI,
            listItemValues.toTypedArray()
        )
    }

    /**
     * True only when the package passes every filter and the provider returns a non-null Uri; a
     * null pkg gives false.
     */
    fun insertGame(pkg: String?): Boolean {
        return buildGameValues(pkg)?.run {
            GameApp.getApplication().contentResolver.insert(BOOSTED_GAMES_URI, this) != null
        } ?: false
    }

    /**
     * Order of checks is null, the two excluded categories, then presence in the game table; only
     * a known game that is in neither category yields values with the boosted flag set to true.
     */
    private fun buildGameValues(pkg: String?): ContentValues? {
        if (pkg == null) {
            return null
        }

        if (DbHelper.getDatabase().gameDao().hasPkgInCategory(pkg, Game.CATEGORY_GAME_HELPER)) {
            return null
        }

        if (DbHelper.getDatabase().gameDao().hasPkgInCategory(pkg, Game.CATEGORY_GAME_SOURCE)) {
            return null
        }

        // ignore the non-game app
        if (!DbHelper.getDatabase().gameDao().hasPkg(pkg)) {
            return null
        }

        GameLog.logMessage("New added: $pkg")

        return BoostedGame.toContentValues(BoostedGame(pkg, true))
    }

    fun fetchGamesMissingBigIcon(): Single<Boolean> {
        // With nothing missing, the Single fails with this exception, so the batch upload is never
        // started and subscribers see an error instead of true.
        return Single.create<List<BoostedGame>> { emitter ->
            val games = DbHelper.getDatabase().boostedGameDao().queryGamesMissingBigIcon()
            if (!games.isNullOrEmpty()) {
                emitter.onSuccess(games)
            } else {
                emitter.onError(Exception("<CustomException> All games have big icon"))
            }
        }.flatMap {
            uploadBigIconBatch(it, 0)
        }
    }

    // Requests icon info for at most 10 games at a time, stores the changed icon paths
    // and then continues with the next batch.
    private fun uploadBigIconBatch(
        games: List<BoostedGame>,
        startPos: Int
    ): Single<Boolean> {
        // Example with 23 games: starts 0, 10 and 20 give batches 0–9, 10–19 and 20–22, the last
        // because 23 > 30 is false; exactly 10 games gives one batch, since 10 > 10 is false.
        var nextStartPos = startPos + 10
        val sizeOverTenItems = games.size > nextStartPos
        nextStartPos = if (sizeOverTenItems) nextStartPos else games.size
        val batchGames = games.subList(startPos, nextStartPos)
        val apiService = RetrofitHttpClient.createService(AcceleratorApi::class.java)
        val uploadObservable = apiService.uploadIcons(buildPkgRequest(batchGames))
        return RetrofitHttpClient.rxRequest(uploadObservable, BigIconBean::class.java)
            .flatMap { bean ->
                if (!bean.list.isNullOrEmpty()) {
                    applyIconInfo(bean.list, batchGames)
                }
                // next batch, recursive or generate final result
                if (sizeOverTenItems) uploadBigIconBatch(games, nextStartPos)
                else Single.just(true)
            }
            .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
    }

    /**
     * Collects the batch's package names into the ids field of PkgParams; the !! throws if no
     * request body is built.
     */
    private fun buildPkgRequest(games: List<BoostedGame>): RequestBody {
        val packages = ArrayList<String>(games.size)
        games.map { info -> packages.add(info.pkg) }
        return RetrofitHttpClient.buildRequestBody(PkgParams(packages))!!
    }

    private fun applyIconInfo(
        list: List<IconInfo>,
        games: List<BoostedGame>
    ) {
        // Maps package to game, so response items naming packages outside this batch are skipped.
        val packageInfoMap = games.map {
            it.pkg to it
        }.toMap()
        for (item in list) {
            val gameInfo = packageInfoMap[item.pkgName]
            if (gameInfo != null) {
                var needUpdate = false

                // Blank or unchanged values never overwrite; the in-memory game is changed first,
                // then sent to the provider.
                if (!item.icon.isNullOrEmpty() && item.icon != gameInfo.iconPath) {
                    gameInfo.iconPath = item.icon
                    needUpdate = true
                }

                if (!item.lanIcon.isNullOrEmpty() && item.lanIcon != gameInfo.lanIconPath) {
                    gameInfo.lanIconPath = item.lanIcon
                    needUpdate = true
                }

                if (needUpdate) {
                    GameLog.logMessage(
                        "Update icon info: ${gameInfo.pkg}, iconPath = ${item.icon}, lanIconPath = ${item.lanIcon}"
                    )
                    val values = BoostedGame.toContentValues(gameInfo)
                    GameApp.getApplication().contentResolver.update(BOOSTED_GAMES_URI, values, null, null)
                }
            }
        }
    }

    @Keep
    data class PkgParams(val ids: List<String>)
}
