package com.xiaomi.gameboosterglobal.common.manager

import com.xiaomi.gameboosterglobal.common.storage.room.Game
import com.xiaomi.gameboosterglobal.common.storage.room.emptyStorage
import com.xiaomi.gameboosterglobal.common.storage.room.onWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameIdentifyManagerTest {

    @Test
    fun onlyListedAppsOutsideTheHelperAndSourceCategoriesAreAdded() {
        val db = emptyStorage()
        onWorker {
            db.gameDao().insert(Game("game.a", 0))
            db.gameDao().insert(Game("helper.a", Game.CATEGORY_GAME_HELPER))
            db.gameDao().insert(Game("source.a", Game.CATEGORY_GAME_SOURCE))
            assertTrue(GameIdentifyManager.insertGame("game.a"))
            assertFalse(GameIdentifyManager.insertGame("helper.a"))
            assertFalse(GameIdentifyManager.insertGame("source.a"))
            assertFalse(GameIdentifyManager.insertGame("unlisted.a"))
            assertEquals(listOf("game.a"), db.boostedGameDao().getAllPkgs())
            assertTrue(db.boostedGameDao().getByPkg("game.a")!!.isNewAdded)
        }
    }
}
