/*
 * Drives the app under Robolectric from its launcher intent to the last screen it opens, then
 * captures that screen as a PNG and a text dump. Control loops over the activities the app starts,
 * and the last activity built, together with any dialog still showing, becomes the screenshot.
 */
package com.xiaomi.gameboosterglobal

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.xiaomi.gameboosterglobal.server.AcceleratorServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): Robolectric is the device. It starts the replacement server and
 * points the app at it, lets Robolectric create the manifest's Application, sends the launcher
 * intent and follows each activity the app starts, lets the main looper settle, then saves a PNG of
 * the screen it reached under target/screenshots/ and prints that screen's visible texts. It accepts
 * nothing on the user's behalf. Only `-Dtest=StartApp` selects it; it is the host, not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp {

    @Test
    fun start() {
        // Port 0 lets the server take a free port; the returned port goes into the base URL before
        // the first activity is built.
        System.setProperty("gbg.base.url", "http://127.0.0.1:${AcceleratorServer.start(0)}")
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        // nextStartedActivity pops the oldest unconsumed start, so the loop follows the chain
        // until an activity starts nothing, and activity keeps the last one built.
        while (intent != null) {
            val name = intent.component?.className
                ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
            println("start: $name")
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
            // Advancing the paused main looper's clock by 2 s runs work posted up to that far
            // ahead before the next start is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            intent = shadowOf(app).nextStartedActivity
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val screen = activity!!.window.decorView
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        // Native graphics mode makes the draw produce real pixels; the qualifiers give a 360x640
        // dp xxhdpi screen, which is 1080x1920 px.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let {
            // The dialog is centred by an offset: a 900x600 dialog on 1080x1920 is drawn at (90,
            // 660).
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        val png = File("target/screenshots/${activity.javaClass.simpleName}.png")
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${activity.javaClass.name}${if (dialog != null) " with a dialog" else ""}, saved to $png")
        listOfNotNull(screen, dialog?.window?.decorView).forEach { printTexts(it) }
    }

    private fun printTexts(view: View) {
        // isShown needs the view and every ancestor to be visible, so returning here skips whole
        // hidden subtrees; the walk is depth-first in child order.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  text: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
