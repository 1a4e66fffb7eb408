/*
 * Builds Retrofit service proxies on the shared HttpClientHolder OkHttp client, with Gson
 * conversion and RxJava2 call adapters, and unwraps the Result envelope those services return.
 * rxRequest passes each Result through ResultMapper, which checks the header, decrypts the data
 * with PayloadCrypto and parses it with Gson into the requested class. rxRequestOnMain adds
 * threading on top. buildRequestBody makes the JSON bodies for POST calls.
 */
package com.xiaomi.gameboosterglobal.common.http

import android.text.TextUtils
import com.xiaomi.gameboosterglobal.common.app.GameApp
import com.xiaomi.gameboosterglobal.util.GameLog
import com.xiaomi.gameboosterglobal.util.GsonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHttpClient {
    // 一般情况下，网络操作都会放到线程池执行，不过如果真要在主线程调用，就用 rxRequestOnMain 吧
    fun <T> rxRequest(single: Single<Result>, cls: Class<T>): Single<T> {
        // Any exception thrown by ResultMapper reaches subscribers as onError. No scheduler is
        // set, so the work runs wherever the source Single runs.
        return single.flatMap(RetrofitHttpClient.ResultMapper(cls))
    }

    /**
     * subscribeOn runs the upstream call on GameApp's thread pool, and observeOn delivers the
     * parsed value or error on the Android main thread.
     */
    fun <T> rxRequestOnMain(single: Single<Result>, cls: Class<T>): Single<T> {
        return rxRequest(single, cls)
                .subscribeOn(Schedulers.from(GameApp.getThreadPool()))
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The system property gbg.base.url, when set, points the app at another server.
     */
    fun <T> createService(service: Class<T>): T {
        return createServiceForUrl(System.getProperty("gbg.base.url", "https://api.accelerator.example"), service)
    }

    fun <T> createServiceForUrl(baseUrl: String, service: Class<T>): T {
        // Each call builds a new Retrofit instance, but all of them share one OkHttp client.
        // Retrofit rejects a malformed base URL here with an exception.
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(HttpClientHolder.okHttpClient)
                .build().create(service)
    }

    private class ResultMapper<T>(private val cls: Class<T>) : Function<Result, Single<T>> {
        @Throws(Exception::class)
        override fun apply(result: Result): Single<T> {
            // The checks run in a fixed order: code, then status, then data. For example, code 200
            // with status 3 fails with "status:3, msg:…".
            if (result.head.code != 200) {
                throw Exception("code: " + result.head.code)
            }
            if (result.head.status != 0) {
                throw Exception("status:" + result.head.status + ", msg:" + result.head.msg)
            }

            if (result.data.isNullOrEmpty()) {
                throw Exception("no data return from server")
            }

            // The header's time value is passed to decrypt together with the payload.
            val plainText = PayloadCrypto.instance.decrypt(result.head.time, result.data)
            return Single.just(GsonUtils.getGson().fromJson(plainText, cls))
        }
    }

    fun buildRequestBody(param: Any): RequestBody? {
        val jsonString = GsonUtils.getGson().toJson(param)
        // A null body is returned only when Gson produces an empty string.
        if (!TextUtils.isEmpty(jsonString)) {
            val JSON = MediaType.parse("application/json")
            return RequestBody.create(JSON, jsonString)
        }

        GameLog.logInfo("RetrofitHttpClient", "map is empty, while assembling body!")
        return null
    }
}
