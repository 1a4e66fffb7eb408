/*
 * Stateless codec shared through one instance. decrypt and encrypt each build a new AES cipher
 * whose key comes from the decimal text of the time, so data sealed under one time value opens
 * only under that same value. sign hashes a canonical string built from the request parameters.
 */
package com.xiaomi.gameboosterglobal.common.http

import android.util.Base64
import java.security.MessageDigest
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The server protocol's own encoding. A response's data is the Base64 of its JSON, encrypted with
 * AES under the MD5 of the response head's time. A request's sign is the MD5 hex of its query
 * parameters, sorted by name and joined as name=value pairs with '&'.
 */
class PayloadCrypto private constructor() {

    /**
     * Failures in Base64 decoding or in doFinal propagate to the caller uncaught.
     */
    fun decrypt(time: Long, data: String?): String {
        return String(cipher(Cipher.DECRYPT_MODE, time).doFinal(Base64.decode(data, Base64.NO_WRAP)),
                Charsets.UTF_8)
    }

    /**
     * The server's side of decrypt.
     */
    fun encrypt(time: Long, plainText: String): String {
        return Base64.encodeToString(
                cipher(Cipher.ENCRYPT_MODE, time).doFinal(plainText.toByteArray(Charsets.UTF_8)),
                Base64.NO_WRAP)
    }

    fun sign(params: Map<String, String>): String {
        // toSortedMap orders keys by natural String order, so map iteration order does not matter.
        // Values are not escaped. Example: {b=2, a=1} is hashed as the text "a=1&b=2".
        return md5Hex(params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" })
    }

    private fun cipher(mode: Int, time: Long): Cipher {
        // MD5 yields 16 bytes, so this is AES-128. Example: time 42 keys the cipher with the
        // digest of the text "42".
        val key = SecretKeySpec(md5(time.toString()), "AES")
        // A new Cipher is built on each call, because a Cipher carries state between init and
        // doFinal.
        return Cipher.getInstance("AES/ECB/PKCS5Padding").apply { init(mode, key) }
    }

    private fun md5(text: String): ByteArray {
        return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
    }

    private fun md5Hex(text: String): String {
        // %02x keeps leading zeros, so the result is always 32 lowercase hex characters; Locale.US
        // keeps the digits ASCII.
        return md5(text).joinToString("") { String.format(Locale.US, "%02x", it) }
    }

    companion object {
        val instance = PayloadCrypto()
    }
}
