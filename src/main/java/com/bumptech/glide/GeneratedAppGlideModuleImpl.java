/*
 * Glide creates this object and uses it for its own setup. Every component registration is passed
 * to a single GlideModule. No modules declared in the manifest are excluded. Glide's retriever
 * builds each RequestManager through GlideRequestManager's constructor.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.xiaomi.gameboosterglobal.common.glide.GlideModule;
import com.xiaomi.gameboosterglobal.common.glide.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name, in place of the one its annotation processor writes for the
 * app's {@code @GlideModule}: it hands GlideModule's components to Glide, and has Glide make
 * GlideRequestManagers.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created together with this object, and it receives every registration call.
     */
    private final GlideModule appGlideModule = new GlideModule();

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
            @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no module declared in the manifest is skipped.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference fits the factory's build signature, so every RequestManager
        // the retriever creates is a GlideRequestManager.
        return GlideRequestManager::new;
    }
}
