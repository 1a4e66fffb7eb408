package com.xiaomi.gameboosterglobal.common.glide;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.d_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

/**
 * Builder whose named methods return GlideRequestBuilder<TranscodeType>, keeping the generic type
 * through chained calls. The single-letter overrides forward to them.
 */
public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    @Override
    @CheckResult
    public k b() {
        // copy calls super.b() directly; going through this.b() would loop back here.
        return copy();
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull e options) {
        return apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@NonNull m transition) {
        return transition(transition);
    }

    @Override
    @CheckResult
    @NonNull
    public k a(@Nullable d_2 requestListener) {
        return listener(requestListener);
    }

    @Override
    @CheckResult
    @NonNull
    public k b(@Nullable d_2 thumbRequestBuilder) {
        return thumbnail(thumbRequestBuilder);
    }

    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        // Never throws CloneNotSupportedException, because copy declares no checked exceptions.
        return copy();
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

    /**
     * Package-private. GlideRequestManager.asType creates instances with this constructor.
     */
    GlideRequestBuilder(@NonNull e_2 glide, @NonNull l requestManager, @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> apply(@NonNull e options) {
        // These unchecked casts assume the superclass returns this builder type. Otherwise they
        // fail with ClassCastException.
        return (GlideRequestBuilder) super.a(options);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> transition(@NonNull m<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder) super.a(transitionOptions);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> listener(@Nullable d_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder) super.a(requestListener);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> thumbnail(@Nullable d_2<TranscodeType> thumbRequestBuilder) {
        return (GlideRequestBuilder) super.b(thumbRequestBuilder);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (GlideRequestBuilder) super.a(model);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (GlideRequestBuilder) super.a(string);
    }

    @CheckResult
    @NonNull
    public GlideRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // A null resource id is accepted, as the annotation allows.
        return (GlideRequestBuilder) super.a(resourceId);
    }

    @CheckResult
    public GlideRequestBuilder<TranscodeType> copy() {
        return (GlideRequestBuilder) super.b();
    }
}
