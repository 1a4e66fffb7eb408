/*
 * Narrows Glide's RequestBuilder so each overridden setter returns GlideRequestBuilder. Every
 * override calls the superclass method and casts the result, which works only while those methods
 * hand back this builder or a copy of the same runtime class. GlideRequestManager.as constructs
 * the instances, so chains started from that manager keep this type to the end.
 */
package com.xiaomi.gameboosterglobal.common.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * Builder whose named methods return GlideRequestBuilder<TranscodeType>, keeping the generic type
 * through chained calls. They override RequestBuilder's.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    @Override
    @CheckResult
    public GlideRequestBuilder<TranscodeType> clone() {
        // clone delegates to copy, and copy calls super.clone. If copy went through this.clone
        // instead, the two would recurse without end.
        return copy();
    }

    /**
     * Package-private. GlideRequestManager.as creates instances with this constructor.
     */
    GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull RequestOptions options) {
        // Accepts plain RequestOptions as well as GlideRequestOptions, since the parameter has the
        // base type.
        return (GlideRequestBuilder) super.apply(options);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder) super.transition(transitionOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.listener(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbRequestBuilder) {
        return (GlideRequestBuilder) super.thumbnail(thumbRequestBuilder);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder) super.load(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        // The overload is chosen by static type. load("icon.png") lands here,
        // load(Integer.valueOf(id)) goes to the Integer version, and any other model, such as a
        // Uri, goes to load(Object). A bare null literal matches both String and Integer and does
        // not compile.
        return (GlideRequestBuilder) super.load(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder) super.load(resourceId);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder) super.clone();
    }
}
