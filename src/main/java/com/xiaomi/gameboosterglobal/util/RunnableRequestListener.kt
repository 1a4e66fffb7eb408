/*
 * A Bitmap request listener, attached by loadUrlWithListeners, that runs onFailedCallback when a
 * load fails and onReadyCallback when the bitmap arrives. Returning false from both leaves Glide
 * to update the target as usual, and a null callback is ignored.
 */
package com.xiaomi.gameboosterglobal.util

import android.graphics.Bitmap

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class RunnableRequestListener(
    private val onFailedCallback: Runnable?,
    private val onReadyCallback: Runnable?,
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
