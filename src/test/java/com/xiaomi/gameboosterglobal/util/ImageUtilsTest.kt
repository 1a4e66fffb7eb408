/*
 * A Robolectric test of ImageUtils.loadAppIcon. An app is installed in the package manager shadow
 * with a solid color as its icon, the icon is loaded through Glide into an ImageView, and the
 * drawn center pixel is compared with that color.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import com.xiaomi.gameboosterglobal.R
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import com.xiaomi.gameboosterglobal.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPackageManager

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageUtilsTest {

    @Test
    fun loadAppIconShowsTheInstalledAppsIcon() {
        val app = RuntimeEnvironment.getApplication()
        val pkg = "com.example.racer"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply {
                packageName = pkg
                // A color resource serves as the icon, so the result can be checked through a
                // single pixel.
                icon = android.R.color.holo_red_dark
            }
        })
        // The package's resources are mapped to the app's own, so its icon id resolves inside the
        // shadow.
        ShadowPackageManager.resources[pkg] = app.resources
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImageView(activity)

        ImageUtils.loadAppIcon(activity, AppIcon(pkg), view, R.drawable.gbg_app_icon_placeholder, 0, 48, 48)

        // Glide cross-fades the icon in over the placeholder
        idleUntil { view.drawable is TransitionDrawable }
        // Layer 1 of the transition is the loaded icon; layer 0 is what it fades in over.
        val icon = (view.drawable as TransitionDrawable).getDrawable(1)
        assertEquals(app.getColor(android.R.color.holo_red_dark), centerColor(icon))
    }

    /**
     * Draws the drawable onto a 48 by 48 ARGB bitmap and returns pixel (24, 24), so the icon's
     * edges do not affect the result.
     */
    private fun centerColor(drawable: Drawable): Int {
        val bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, 48, 48)
        drawable.draw(Canvas(bitmap))
        return bitmap.getPixel(24, 24)
    }
}
