/*
 * Robolectric tests of the analytics events. AnalyticsManager is given a RecordingTracker that
 * stores each event id with its data, so the MainEvents reports can be checked field by field. The
 * manager's static instance is cleared by reflection before each test, so init installs a fresh
 * tracker. A separate test drives FirebaseTracker directly, with the region system property
 * overridden.
 */
package com.xiaomi.gameboosterglobal.statistics.events

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import com.xiaomi.gameboosterglobal.statistics.core.AnalyticsManager
import com.xiaomi.gameboosterglobal.statistics.core.BaseTracker
import com.xiaomi.gameboosterglobal.statistics.core.DefaultConfig
import com.xiaomi.gameboosterglobal.statistics.core.FirebaseTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventsTest {

    /**
     * A BaseTracker that keeps every logged event, in order, instead of sending it anywhere.
     */
    private class RecordingTracker(context: Context) : BaseTracker(context, "test") {
        val events = mutableListOf<Pair<String, Map<String, String>>>()

        override fun logEvent(eventId: String, data: Map<String, String>) {
            events.add(eventId to data)
        }
    }

    private lateinit var tracker: RecordingTracker

    @Before
    fun setUp() {
        // AnalyticsManager keeps its first instance; start each test from none
        AnalyticsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        tracker = RecordingTracker(RuntimeEnvironment.getApplication())
        // Must follow the reset above, so that this init is the one that takes and events reach
        // the new tracker.
        AnalyticsManager.init(RuntimeEnvironment.getApplication(), DefaultConfig(), tracker)
    }

    /** The launch source comes from the entrance extra, else from whether the launcher gave bounds. */
    @Test
    fun activeReportsWhereTheAppWasOpenedFrom() {
        // There is one intent per branch. noti_gameadd should map to notification_install,
        // securityCenter passes through, and toolbox becomes others. Source bounds with no extra
        // give icon_home, and an empty intent gives others.
        val launches = listOf(
                Intent().putExtra("gamebooster_entrance", "noti_gameadd"),
                Intent().putExtra("gamebooster_entrance", "securityCenter"),
                Intent().putExtra("gamebooster_entrance", "toolbox"),
                Intent().apply { sourceBounds = Rect(0, 0, 10, 10) },
                Intent())
        launches.forEach { MainEvents.reportActive(it) }
        // The map also asserts that every event id is active while it collects each source.
        assertEquals(listOf("notification_install", "securityCenter", "others", "icon_home", "others"),
                tracker.events.map { (id, data) -> assertEquals("active", id); data["source"] })
    }

    /** Orientation and layout give the mode; a first launch is reported as new. */
    @Test
    fun mainExposureReportsModeAndNew() {
        // Vertical with grid gives vertical_grid, and isNew true gives "1". Landscape without grid
        // gives plain landscape with "0".
        MainEvents.reportMainExposure(isVertical = true, isGrid = true, isNew = true)
        MainEvents.reportMainExposure(isVertical = false, isGrid = false, isNew = false)
        assertEquals(listOf(mapOf("mode" to "vertical_grid", "new" to "1"), mapOf("mode" to "landscape", "new" to "0")),
                tracker.events.map { it.second })
    }

    /** In the EU the Firebase tracker drops an event before it even starts. */
    @Test
    fun firebaseTrackerDropsEventsInTheEu() {
        // Built outside AnalyticsManager and given its config directly, so only the tracker's own
        // region check is in play.
        val firebase = FirebaseTracker(RuntimeEnvironment.getApplication()).apply { setConfig(DefaultConfig()) }
        // DE is expected to count as the EU and IN not, so only the second call should get
        // through.
        ShadowSystemProperties.override("ro.miui.region", "DE")
        firebase.logEvent("game_start", mapOf("title" to "com.game"))
        assertFalse(firebase.isStarted())
        ShadowSystemProperties.override("ro.miui.region", "IN")
        firebase.logEvent("game_start", mapOf("title" to "com.game"))
        // isStarted turning true shows the second event was not dropped.
        assertTrue(firebase.isStarted())
    }
}
