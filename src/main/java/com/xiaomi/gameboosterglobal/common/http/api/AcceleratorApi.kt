package com.xiaomi.gameboosterglobal.common.http.api

import com.xiaomi.gameboosterglobal.common.http.Result
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Declares the accelerator endpoints. Each one returns the raw Single<Result> envelope, which
 * callers unwrap with RetrofitHttpClient.rxRequest to decrypt and parse it.
 */
interface AcceleratorApi {

    @GET("/game/accelerator/boostercard/list")
    fun getBoosterCards(): Single<Result>

    @POST("/game/accelerator/library/icons")
    fun uploadIcons(@Body jsonBody: RequestBody): Single<Result>

    /**
     * Retrofit leaves out a null dataVersion query parameter, while pageNum and pageSize are
     * always sent.
     */
    @GET("/game/accelerator/library/incr_data")
    fun getIncrementalData(@Query("dataVersion") dataVersion: String?,
                           @Query("pageNum")pageNum: Int,
                           @Query("pageSize") pageSize: Int): Single<Result>
}
