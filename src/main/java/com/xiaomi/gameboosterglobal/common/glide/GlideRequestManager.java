package com.xiaomi.gameboosterglobal.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

/**
 * Manager whose named methods return GlideRequestBuilder instead of the superclass type. The
 * single-letter overrides forward to them.
 */
public class GlideRequestManager extends l {
    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull Class resourceClass) {
        return asType(resourceClass);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable Object model) {
        return load(model);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable String string) {
        return load(string);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public k f() {
        return asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public k g() {
        return asDrawable();
    }

    public GlideRequestManager(@NonNull e_2 glide, @NonNull h requestTracker, @NonNull m treeNode,
            @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> asType(@NonNull Class<ResourceType> resourceClass) {
        // Builds the subclass directly and passes this manager to it, so asType always yields a
        // GlideRequestBuilder.
        return new GlideRequestBuilder<>(super.a, this, resourceClass, super.b);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> asBitmap() {
        // The cast assumes super.f() returns a GlideRequestBuilder; any other type fails here with
        // ClassCastException.
        return (GlideRequestBuilder) super.f();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder) super.g();
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> load(@Nullable Object model) {
        return (GlideRequestBuilder) super.a(model);
    }

    // Options of any other type are wrapped into GlideRequestOptions before being stored
    @Override
    protected void a(@NonNull e requestOptions) {
        // Options that are already GlideRequestOptions are passed through unchanged, with no extra
        // copy.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            // A new GlideRequestOptions receives the caller's settings through apply, and that new
            // object, not the argument, is what reaches the superclass.
            super.a((new GlideRequestOptions())
                    .apply(requestOptions));
        }

    }
}
