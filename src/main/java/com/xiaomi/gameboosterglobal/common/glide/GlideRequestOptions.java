package com.xiaomi.gameboosterglobal.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.f.e;
import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.m;

/**
 * Subclass that gives each inherited single-letter option method a named counterpart returning
 * GlideRequestOptions, so chained calls keep this type.
 */
public final class GlideRequestOptions extends e implements Cloneable {
    /**
     * The single-letter overrides forward to the named methods. Those call the superclass through
     * super.; an unqualified call there would dispatch back to these overrides and recurse without
     * end.
     */
    @Override
    @CheckResult
    public e a() {
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@FloatRange(from = 0.0D, to = 1.0D) float multiplier) {
        // The multiplier is annotated to the range 0.0 to 1.0.
        return sizeMultiplier(multiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@DrawableRes int resourceId) {
        return placeholderRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(int width, int height) {
        return override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@Nullable Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull e requestOptions) {
        return apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull i priority) {
        return priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull k downsampleStrategy) {
        return downsample(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(@NonNull com.bumptech.glide.load.i option, @NonNull Object value) {
        return set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public e a(boolean isCacheable) {
        // The flag is passed unchanged as skipMemoryCache's argument, so true means the memory
        // cache is skipped.
        return skipMemoryCache(isCacheable);
    }

    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final e a(@NonNull m... transformations) {
        return transform(transformations);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@DrawableRes int resourceId) {
        return fallbackRes(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@Nullable Drawable drawable) {
        return fallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull com.bumptech.glide.load.b.i strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull g signature) {
        return signature(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull m transformation) {
        return bitmapTransform(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(@NonNull Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public e b(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // CloneNotSupportedException is never thrown here, because copy declares no checked
        // exceptions.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public e d() {
        return fitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public e e() {
        return centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public e f() {
        return centerCrop();
    }

    @Override
    @NonNull
    public e g() {
        return circleCrop();
    }

    @Override
    @NonNull
    public e h() {
        return autoClone();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0D, to = 1.0D) float sizeMultiplier) {
        // Each cast assumes the superclass hands back a GlideRequestOptions. A result of any other
        // type fails here with ClassCastException.
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.a(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions priority(@NonNull i priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholder(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions placeholderRes(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fallback(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.b(drawable);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fallbackRes(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestOptions) super.b(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions signature(@NonNull g signature) {
        return (GlideRequestOptions) super.b(signature);
    }

    @CheckResult
    public final GlideRequestOptions copy() {
        // Goes through super.a(), not this.a(), which would call copy again.
        return (GlideRequestOptions) super.a();
    }

    @CheckResult
    @NonNull
    public final <T> GlideRequestOptions set(@NonNull com.bumptech.glide.load.i<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions resourceClass(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions downsample(@NonNull k downsampleStrategy) {
        return (GlideRequestOptions) super.a(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions fitCenter() {
        return (GlideRequestOptions) super.d();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.e();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions centerCrop() {
        return (GlideRequestOptions) super.f();
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions bitmapTransform(@NonNull m<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    public final GlideRequestOptions transform(@NonNull m<Bitmap>... transformations) {
        return (GlideRequestOptions) super.a(transformations);
    }

    @CheckResult
    @NonNull
    public final GlideRequestOptions apply(@NonNull e options) {
        return (GlideRequestOptions) super.a(options);
    }

    @NonNull
    public final GlideRequestOptions circleCrop() {
        return (GlideRequestOptions) super.g();
    }

    @NonNull
    public final GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.h();
    }
}
