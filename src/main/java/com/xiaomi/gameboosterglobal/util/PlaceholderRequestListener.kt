/*
 * A Glide listener for Bitmap loads that runs an optional Runnable on failure or on success, with
 * a null Runnable simply skipped. Both callbacks return false, so Glide still puts the error
 * drawable or the loaded bitmap into the target itself.
 */
package com.xiaomi.gameboosterglobal.util

import android.graphics.Bitmap

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class PlaceholderRequestListener(
    private val onFailedCallback: Runnable?,
    private val onReadyCallback: Runnable?
) :
    RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        onFailedCallback?.run()
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        onReadyCallback?.run()
        return false
    }

}
