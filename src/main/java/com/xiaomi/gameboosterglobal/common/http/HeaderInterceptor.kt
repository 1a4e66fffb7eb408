/*
 * Rewrites every outgoing request's URL to carry device, system, locale, network, app-version and
 * timestamp query parameters, then forwards it down the chain. The method, headers and body of the
 * request are kept as they are.
 */
package com.xiaomi.gameboosterglobal.common.http

import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import com.xiaomi.gameboosterglobal.util.DeviceInfo
import com.xiaomi.gameboosterglobal.util.DeviceInfo.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val authorised = request.url().newBuilder()
        // The timestamp is taken once per intercepted request, as milliseconds since the epoch in
        // decimal text.
        val timestamp = System.currentTimeMillis().toString()
        // addQueryParameter appends, so a parameter the URL already carries under the same name
        // appears twice.
        authorised.addQueryParameter("miui_version", MiuiSystemInfo.getUiVersion())
        authorised.addQueryParameter("android_version", DeviceInfo.sdkVersion)
        authorised.addQueryParameter("r", MiuiSystemInfo.getRegion())
        authorised.addQueryParameter("d", DeviceInfo.model)
        authorised.addQueryParameter("dc", android.os.Build.DEVICE)
        authorised.addQueryParameter("dm", android.os.Build.PRODUCT)
        authorised.addQueryParameter("l", DeviceInfo.language)
        authorised.addQueryParameter("t", MiuiSystemInfo.getTimezone())
        authorised.addQueryParameter("n", NetworkUtils.networkTypeCode)
        authorised.addQueryParameter("uuid", DeviceInfo.deviceId)
        authorised.addQueryParameter("pkg", DeviceInfo.packageName)
        authorised.addQueryParameter("version_code", DeviceInfo.versionCode)
        authorised.addQueryParameter("version_name", DeviceInfo.versionName)
        authorised.addQueryParameter("server_code", "100")
        authorised.addQueryParameter("timestamp", timestamp)
        // Only the URL is swapped; the new request otherwise copies the original.
        val newRequest = request.newBuilder().url(authorised.build()).build()
        return chain.proceed(newRequest)
    }
}
