/*
 * Lets Glide load an installed app's icon from an AppIcon model. Registration adds two pieces. One
 * is a pass-through model loader, keyed by package name, whose fetcher hands back the same AppIcon
 * at once. The other is a decoder that turns that AppIcon into a Drawable through AppIconUtils.
 * The real lookup therefore happens in decode, and every load for one package shares one cache
 * key.
 */
package com.xiaomi.gameboosterglobal.common.glide

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.resource.drawable.DrawableResource
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.signature.ObjectKey
import com.xiaomi.gameboosterglobal.util.AppIconUtils

/**
 * Glide module.
 */
@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide,
                                    registry: Registry) {
        super.registerComponents(context, glide, registry)
        // append places both components after those already registered for these model and
        // resource types.
        registry.append(AppIcon::class.java, Drawable::class.java,
                AppIconDrawableLoader(context))
                .append(AppIcon::class.java, AppIcon::class.java,
                        AppIconLoaderFactory())
    }

    companion object {
        class AppIconDrawableLoader(private val context: Context) :
            ResourceDecoder<AppIcon, Drawable> {

            /**
             * Accepts every AppIcon, so Glide always tries this decoder for the
             * AppIcon-to-Drawable step.
             */
            override fun handles(source: AppIcon, options: Options): Boolean {
                return true
            }

            override fun decode(source: AppIcon, width: Int, height: Int,
                                options: Options): Resource<Drawable>? {
                // A package whose icon can't be had fails the load, which shows the error image.
                val drawable = AppIconUtils.getAppIconByPackage(context,
                        source.pkg) ?: return null
                // The same drawable goes to the superclass, which supplies it to Glide as the
                // loaded resource.
                return AppIconDrawableResource(width, height, drawable, drawable)
            }

            class AppIconDrawableResource(private val width: Int, private val height: Int, private val drawable: Drawable, d: Drawable) : DrawableResource<Drawable>(d) {

                override fun getResourceClass(): Class<Drawable> {
                    return Drawable::class.java
                }

                /**
                 * The byte estimate Glide uses for memory-cache accounting is taken from the
                 * requested target size, not the drawable. For example, a 100x100 request counts
                 * as 20000.
                 */
                override fun getSize(): Int {
                    return 2 * width * height
                }

                /**
                 * Nothing is released when Glide recycles the resource; the drawable is left to
                 * garbage collection.
                 */
                override fun recycle() {

                }
            }
        }

        private class AppIconLoaderFactory :
            ModelLoaderFactory<AppIcon, AppIcon> {

            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AppIcon, AppIcon> {
                return AppIconLoader()
            }

            override fun teardown() {}

            private class AppIconLoader :
                ModelLoader<AppIcon, AppIcon> {

                override fun handles(model: AppIcon): Boolean {
                    return true
                }

                override fun buildLoadData(model: AppIcon, width: Int, height: Int,
                                           options: Options): ModelLoader.LoadData<AppIcon>? {
                    // The key is the package name alone, so two AppIcon models with the same pkg
                    // hit the same cache entries.
                    return ModelLoader.LoadData(ObjectKey(model.pkg), AppIconFetcher(model))
                }
            }

            private class AppIconFetcher(private val appIcon: AppIcon) : DataFetcher<AppIcon> {

                override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in AppIcon>) {
                    // Delivers the model unchanged and synchronously; cleanup and cancel have
                    // nothing to release or stop.
                    callback.onDataReady(this.appIcon)
                }

                override fun cleanup() {}

                override fun cancel() {}

                override fun getDataClass(): Class<AppIcon> {
                    return AppIcon::class.java
                }

                override fun getDataSource(): DataSource {
                    // LOCAL tells Glide the data did not come from a remote source.
                    return DataSource.LOCAL
                }
            }
        }
    }
}
