package com.xiaomi.gameboosterglobal.common.http

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.HashMap

class SignInterceptor : Interceptor {
    // Signs all query parameters and appends the signature as "sign"
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = chain.request().url()
        val urlBuilder = url.newBuilder()
        // A HashMap holds one value per name, so a repeated query parameter contributes only its
        // last value to the signature.
        val paramMap: MutableMap<String, String> = HashMap()

        for (i in 0 until url.querySize()) {
            val key = url.queryParameterName(i)
            // A parameter added with a null value has none in the URL and signs as empty.
            val value = url.queryParameterValue(i) ?: ""
            paramMap[key] = value
        }
        // The signature is computed before "sign" is appended, so "sign" never signs itself.
        urlBuilder.addQueryParameter("sign", PayloadCrypto.instance.sign(paramMap))

        val requestBuilder = request.newBuilder()
        requestBuilder.url(urlBuilder.build())
        return chain.proceed(requestBuilder.build())
    }
}
