/*
 * Builds one shared OkHttpClient on first use, with a 10 MiB response cache under the app's cache
 * directory. As application interceptors, the added interceptors run in the order added: query
 * parameters first, then the offline cache fallback, then SignInterceptor. In debug logging mode,
 * body logging comes last. Because of this order, signing and logging see the URL already carrying
 * the added parameters.
 */
package com.xiaomi.gameboosterglobal.common.http

import android.app.Application
import android.os.Environment
import android.text.TextUtils
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.util.GameLog
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object HttpClientHolder {
    /**
     * 获取OkHttpClient
     *
     * @return client
     */
    val okHttpClient: OkHttpClient
        get() = sOkHttpClient

    /**
     * by lazy builds the client on first access under a lock. The application from GameApp must
     * therefore already be available at that point.
     */
    private val sOkHttpClient: OkHttpClient by lazy { buildClient() }

    private fun buildClient(): OkHttpClient {
        // 拦截器
        val builder = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .cache(createCache(GameApp.getApplication(),
                        "net_cache",
                        10 * 1024 * 1024))
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(createCacheInterceptor())
                .addInterceptor(SignInterceptor())
        if (GameLog.isDebugEnabled()) {
            val logInterceptor = HttpLoggingInterceptor()
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            builder.addInterceptor(logInterceptor)
        }
        return builder.build()
    }

    /**
     * 创建缓存目录
     *
     * @param application 上下文
     * @param destDirectory 目录
     * @param dirSize 缓存大小
     * @return 缓存
     */
    private fun createCache(
        application: Application,
        destDirectory: String,
        dirSize: Int
    ): Cache {
        // 创建缓存目录
        var cacheDirectory: String? = null
        try {
            // The external cache is used when storage is mounted or not removable. A null
            // externalCacheDir throws from !! and is caught below.
            if (Environment.MEDIA_MOUNTED ==
                    Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
                cacheDirectory = application.externalCacheDir!!.path
            }
        } catch (e: NullPointerException) {
            GameLog.logMessage("err ${e.message}")
        } finally {
            // The internal cacheDir is taken whenever no external path was set, including after
            // the caught exception.
            if (TextUtils.isEmpty(cacheDirectory)) {
                cacheDirectory = application.cacheDir.path
            }
        }

        // 存放缓存目录
        val cacheFile = File(cacheDirectory, destDirectory)
        // A plain file with this name would stop mkdirs, so it is removed first.
        if (cacheFile.exists() && cacheFile.isFile) {
            cacheFile.delete()
        }
        cacheFile.mkdirs()
        return Cache(cacheFile, dirSize.toLong())
    }

    // 缓存拦截器
    private fun createCacheInterceptor(): Interceptor {
        return NetworkCacheInterceptor
    }

    private object NetworkCacheInterceptor : Interceptor {
        /**
         * Four weeks in seconds: 4*7*24*60*60 = 2419200.
         */
        private const val CACHE_MAX_AGE_DEFAULT = 4 * 7 * 24 * 60 * 60

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()

            val isGetRequest = request.method().equals("GET", ignoreCase = true)
            val isRequestHeadEmpty = !request.headers().names()
                    .contains("Cache-Control")

            // Only GET requests whose caller set no Cache-Control are covered. If the network call
            // throws an IOException, the request is retried to accept a cached response up to four
            // weeks stale. OkHttp answers 504 when nothing is cached.
            if (isGetRequest && isRequestHeadEmpty) {
                try {
                    return chain.proceed(request)
                } catch (e: IOException) {
                    return chain.proceed(request.newBuilder()
                            .header("Cache-Control",
                                    "only-if-cached, max-stale=$CACHE_MAX_AGE_DEFAULT")
                            .build())
                }

            }

            // Non-GET requests and those with their own Cache-Control pass through unchanged.
            return chain.proceed(request)
        }
    }
}
