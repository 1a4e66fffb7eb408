package com.xiaomi.gameboosterglobal.common.http

import com.xiaomi.gameboosterglobal.util.MiuiSystemInfo
import com.xiaomi.gameboosterglobal.util.DeviceInfo
import com.xiaomi.gameboosterglobal.util.NetworkUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Appends device, app and locale details as query parameters to every request URL.
 */
class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val authorised = request.url().newBuilder()
        val timestamp = System.currentTimeMillis().toString()
        // addQueryParameter appends, so a parameter with the same name already in the URL is kept
        // and duplicated.
        authorised.addQueryParameter("miui_version", MiuiSystemInfo.getUiVersion())
        authorised.addQueryParameter("android_version", DeviceInfo.getSdkVersion())
        authorised.addQueryParameter("r", MiuiSystemInfo.getRegion())
        authorised.addQueryParameter("d", DeviceInfo.getModel())
        authorised.addQueryParameter("dc", android.os.Build.DEVICE)
        authorised.addQueryParameter("dm", android.os.Build.PRODUCT)
        authorised.addQueryParameter("l", DeviceInfo.getLanguage())
        authorised.addQueryParameter("t", MiuiSystemInfo.getTimezone())
        authorised.addQueryParameter("n", NetworkUtils.getNetworkTypeCode())
        authorised.addQueryParameter("uuid", DeviceInfo.getDeviceId())
        authorised.addQueryParameter("pkg", DeviceInfo.getPackageName())
        authorised.addQueryParameter("version_code", DeviceInfo.getVersionCode())
        authorised.addQueryParameter("version_name", DeviceInfo.getVersionName())
        authorised.addQueryParameter("server_code", "100")
        // Wall-clock time of this request, in milliseconds since the epoch.
        authorised.addQueryParameter("timestamp", timestamp)
        val newRequest = request.newBuilder().url(authorised.build()).build()
        return chain.proceed(newRequest)
    }
}
