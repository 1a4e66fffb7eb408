/*
 * Checks that RetrofitHttpClient.rxRequest refuses a payload that decrypts but whose Head reports
 * failure, and that PayloadCrypto signing depends on the parameter values but not on their order
 * in the map.
 */
package com.xiaomi.gameboosterglobal.common.http

import com.xiaomi.gameboosterglobal.bean.GameInfo
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class HttpProtocolTest {
    private val crypto = PayloadCrypto.instance

    @Test
    fun envelopeWithErrorCodeOrStatusIsRefused() {
        val data = crypto.encrypt(1L, """{"pkgName":"p","state":1,"category":0}""")
        // Code 500 fails on its own, while the second head has code 200, so only its status 3 can
        // cause the refusal.
        for (head in listOf(Head(code = 500, time = 1L), Head(code = 200, status = 3, msg = "busy", time = 1L))) {
            RetrofitHttpClient.rxRequest(Single.just(Result(data, head)), GameInfo::class.java).test()
                    .assertNoValues().assertError(Exception::class.java)
        }
    }

    @Test
    fun signCoversEveryParameterInAnyOrder() {
        val sign = crypto.sign(linkedMapOf("pageNum" to "1", "dataVersion" to "1545408000000:0"))

        // linkedMapOf keeps insertion order, so these two maps differ only in the order of the
        // same pairs.
        assertEquals(sign, crypto.sign(linkedMapOf("dataVersion" to "1545408000000:0", "pageNum" to "1")))
        assertNotEquals(sign, crypto.sign(linkedMapOf("pageNum" to "2", "dataVersion" to "1545408000000:0")))
    }
}
