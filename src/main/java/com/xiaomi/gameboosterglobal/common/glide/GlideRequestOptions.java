/*
 * Re-declares Glide's RequestOptions setters so each returns GlideRequestOptions. Every method
 * calls its superclass version and casts the result, which holds while those return this instance
 * or a copy of the same runtime class. GlideRequestManager.setRequestOptions keeps instances of
 * this class as they are and converts any other RequestOptions by applying it onto a new
 * GlideRequestOptions, so the options that manager stores are of this type. The class and its
 * methods are final, so these return types cannot be changed again by a subclass.
 */
package com.xiaomi.gameboosterglobal.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Subclass whose option methods override RequestOptions' to return GlideRequestOptions, so chained
 * calls keep this type.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @CheckResult
    public GlideRequestOptions clone() {
        // Gives the same result as copy, so callers may use either name.
        return copy();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // The annotation marks 0.0 to 1.0 as the valid range, but it is only a lint hint. This
        // method passes any float, such as 0.5 or 2.0, straight to the superclass.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        // A Drawable object goes here and a drawable resource id goes to the int overload. The
        // fallback pair below splits the same way.
        return (GlideRequestOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fallback(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        // Width and height are passed through unchanged, and any range checking is left to the
        // superclass.
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    @CheckResult
    public final GlideRequestOptions copy() {
        // Goes through super.clone(), not this.clone(), which would call copy again.
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull Option<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        // @SafeVarargs is allowed here because the method is final. The varargs array is handed
        // whole to the superclass.
        return (GlideRequestOptions) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions apply(@NonNull RequestOptions options) {
        // GlideRequestManager.setRequestOptions makes this call on a fresh instance to convert
        // plain options into this type.
        return (GlideRequestOptions) super.apply(options);
    }

    @NonNull
    public final GlideRequestOptions circleCrop() {
        // Unlike the other setters, circleCrop and autoClone carry no @CheckResult, so lint does
        // not flag a call whose result is dropped.
        return (GlideRequestOptions) super.circleCrop();
    }

    @NonNull
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }
}
