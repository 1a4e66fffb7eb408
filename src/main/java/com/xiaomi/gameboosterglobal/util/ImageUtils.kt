/*
 * Loads images into ImageViews with Glide, from URLs or from AppIcon models. Each public entry
 * first calls isUnusable and does nothing unless the context is a live Activity. It then builds a
 * RequestOptions for placeholder, error image, size override and bitmap transforms, and starts the
 * request either in a private helper or inline. Every load ends with a cross-fade transition, and
 * the listener variants forward Glide's failure and success events to optional Runnables.
 */
package com.xiaomi.gameboosterglobal.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.xiaomi.gameboosterglobal.common.glide.AppIcon
import jp.wasabeef.glide.transformations.MaskTransformation

object ImageUtils {

    /**
     * Passes the view's current width and height; before layout both are 0, so no size override is
     * applied and Glide sizes the image to the view.
     */
    fun loadImage(context: Context, url: String, iv: ImageView, drawableId: Int, rounded: Int) {
        if (isUnusable(context)) {
            return
        }
        val requestManager = Glide.with(context)
        loadUrlInternal(requestManager, url, iv, drawableId, rounded, iv.width, iv.height)
    }

    fun loadAppIcon(
        context: Context,
        appIcon: AppIcon,
        iv: ImageView,
        drawableId: Int,
        rounded: Int,
        width: Int = 0,
        height: Int = 0,
    ) {
        if (isUnusable(context)) {
            return
        }
        val requestManager = Glide.with(context)
        loadAppIconInternal(requestManager, appIcon, iv, drawableId, rounded, width, height)
    }

    /**
     * Unlike loadAppIcon, this takes a RequestManager directly and does not call isUnusable, so
     * the caller owns the lifecycle check.
     */
    fun loadAppIconInternal(
        requestManager: RequestManager,
        appIcon: AppIcon,
        iv: ImageView,
        drawableId: Int,
        rounded: Int,
        width: Int = 0,
        height: Int = 0,
    ) {
        val options = RequestOptions().apply {
            val transforms = mutableListOf<Transformation<Bitmap>>()
            // CenterCrop is always applied, and RoundedCorners is added only for a non-zero
            // radius; for example, rounded = 0 gives a crop only.
            transforms.add(CenterCrop())
            if (rounded != 0) {
                transforms.add(RoundedCorners(rounded))
            }
            transforms(*transforms.toTypedArray())
            placeholder(drawableId)
            error(drawableId)
            // An explicit size wins; otherwise the view's measured size is used only when both
            // sides are non-zero, so a 120x0 view gets no override.
            if (width != 0 && height != 0) {
                override(width, height)
            } else {
                val w = iv.width
                val h = iv.height
                if (w != 0 && h != 0) {
                    override(w, h)
                }
            }
        }
        val transition = getCrossFadeTransition()
        requestManager.load(appIcon).apply(options).transition(transition).into(iv)
    }

    fun loadAppIconWithPlaceholder(
        context: Context,
        appIcon: AppIcon,
        iv: ImageView,
        placeholder: Drawable?,
        rounded: Int,
        width: Int,
        height: Int,
    ) {
        if (isUnusable(context)) {
            return
        }
        val requestManager = Glide.with(context)

        val options = RequestOptions().apply {
            val transforms = mutableListOf<Transformation<Bitmap>>()
            transforms.add(CenterCrop())
            if (rounded != 0) {
                transforms.add(RoundedCorners(rounded))
            }
            transforms(*transforms.toTypedArray())

            // Unlike loadAppIconInternal, this caches every disk variant and sets placeholder and
            // error only when a Drawable is given; a null placeholder leaves both unset.
            diskCacheStrategy(DiskCacheStrategy.ALL)
            placeholder?.let {
                placeholder(it)
                error(it)
            }
            if (width != 0 && height != 0) {
                override(width, height)
            } else {
                val w = iv.width
                val h = iv.height
                if (w != 0 && h != 0) {
                    override(w, h)
                }
            }
        }
        val transition = getCrossFadeTransition()
        requestManager.load(appIcon).apply(options).transition(transition).into(iv)
    }

    private fun loadUrlInternal(
        requestManager: RequestManager,
        url: String,
        view: ImageView,
        drawableId: Int,
        rounded: Int,
        width: Int,
        height: Int,
    ) {

        // No CenterCrop here, only optional rounding; with rounded = 0 the transforms call
        // receives an empty array.
        val options = RequestOptions().apply {
            val transforms = mutableListOf<Transformation<Bitmap>>()
            if (rounded != 0) {
                transforms.add(RoundedCorners(rounded))
            }
            transforms(*transforms.toTypedArray())

            diskCacheStrategy(DiskCacheStrategy.ALL)
            // The memory cache is skipped, so each load of the same URL is served from disk or
            // network, never from memory.
            skipMemoryCache(true)
            placeholder(drawableId)
            error(drawableId)
            if (width != 0 && height != 0) {
                override(width, height)
            }
        }
        val transition = getCrossFadeTransition()
        requestManager.load(url).apply(options).transition(transition).into(view)
    }

    fun loadImageWithCallbacks(
        context: Context,
        url: String,
        iv: ImageView,
        drawableId: Int,
        rounded: Int,
        width: Int,
        height: Int,
        onFailed: Runnable?,
        onReady: Runnable?,
    ) {
        if (isUnusable(context)) {
            return
        }
        val requestManager = Glide.with(context)
        loadUrlWithListeners(requestManager,
            url,
            iv,
            drawableId,
            rounded,
            width,
            height,
            onFailed,
            onReady)
    }

    private fun loadUrlWithListeners(
        requestManager: RequestManager,
        url: String,
        view: ImageView,
        drawableId: Int,
        rounded: Int,
        width: Int,
        height: Int,
        onFailed: Runnable?,
        onReady: Runnable?,
    ) {
        val request = RequestOptions().apply {
            diskCacheStrategy(DiskCacheStrategy.ALL)
            // Both CenterCrop and RoundedCorners are always added here, with the radius exactly as
            // passed.
            transforms(CenterCrop(), RoundedCorners(rounded))

            // Placeholder and error image are set only for a positive resource id, so 0 leaves
            // both unset.
            if (drawableId > 0) {
                placeholder(drawableId)
                error(drawableId)
            }
            if (width != 0 && height != 0) {
                override(width, height)
            }
        }.let { requestManager.asBitmap().load(url).apply(it) }

        request.transition(getBitmapCrossFade()).listener(RunnableRequestListener(
            onFailed,
            onReady)).into(view)
    }

    /**
     * Any non-Activity context, such as the application context, counts as unusable, and so does
     * an Activity that is finishing or destroyed; callers then skip the load entirely.
     */
    private fun isUnusable(context: Context): Boolean {
        val isUnusable: Boolean
        if (context !is Activity) {
            isUnusable = true
        } else {
            isUnusable = context.run { isDestroyed || isFinishing }
        }
        return isUnusable
    }

    fun loadImageWithPlaceholder(
        context: Context,
        url: String,
        iv: ImageView,
        placeHolder: Any?,
        maskId: Int,
        width: Int,
        height: Int,
        rounded: Int = 0,
        onFailed: Runnable? = null,
        onReady: Runnable? = null,
    ) {
        if (isUnusable(context)) {
            return
        }
        val requestManager = Glide.with(context)
        loadUrlWithPlaceholder(requestManager,
            url,
            iv,
            placeHolder,
            maskId,
            width,
            height,
            rounded,
            onFailed,
            onReady)
    }

    private fun loadUrlWithPlaceholder(
        requestManager: RequestManager,
        url: String,
        view: ImageView,
        placeHolder: Any?,
        maskId: Int,
        width: Int,
        height: Int,
        rounded: Int,
        onFailed: Runnable?,
        onReady: Runnable?,
    ) {
        val options = RequestOptions().apply {
            // placeHolder may be a resource id or a Drawable; anything else, including null, only
            // logs and leaves placeholder and error unset.
            when (placeHolder) {
                is Int -> placeholder(placeHolder).error(placeHolder)
                is Drawable -> placeholder(placeHolder).error(placeHolder)
                else -> GameLog.logInfo("ImageUtils", "placeholder invalid")
            }
            // Both sides must be positive here, a stricter test than the != 0 used elsewhere, so a
            // negative size never reaches override.
            if (width > 0 && height > 0) {
                override(width, height)
            }
        }
        // The rounding, if any, comes last, after the crop and the mask.
        val request = requestManager.asBitmap().load(url).apply(options)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(listOfNotNull<Transformation<Bitmap>>(
                CenterCrop(), MaskTransformation(maskId), if (rounded != 0) RoundedCorners(rounded) else null))))
        val transition = getBitmapCrossFade()
        // Forwards Glide's failure and ready events to the optional Runnables.
        val listener = PlaceholderRequestListener(onFailed, onReady)
        val target = request.transition(transition)
        target.listener(listener).into(view)
    }

    /**
     * Both cross-fade helpers build a fresh factory on each call with cross-fade enabled, so the
     * placeholder fades out as the loaded image fades in.
     */
    private fun getCrossFadeTransition(): DrawableTransitionOptions {
        return DrawableTransitionOptions.withCrossFade(
            DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build())
    }

    private fun getBitmapCrossFade(): BitmapTransitionOptions {
        return BitmapTransitionOptions.withCrossFade(
            DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build())
    }
}
