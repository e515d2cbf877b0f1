/*
 * Extension helpers where encrypt turns a string into UTF-8 bytes, runs them through AES in CBC
 * mode with PKCS7 padding, and returns the ciphertext as Base64 text.
 */
package top.brimetor.cf_base_analysis

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

private val keyBytes = "YOUR_AES_KEY_16B".toUtf8Bytes()

private val keySpec = SecretKeySpec(keyBytes, 0, 16, "AES")

private val ivSpec = IvParameterSpec(keyBytes, 0, 16)

fun String.encrypt(): String {
    val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
    // Base64.DEFAULT inserts line breaks, so a long ciphertext comes back as multi-line text.
    return Base64.encodeToString(cipher.doFinal(toUtf8Bytes()), Base64.DEFAULT)
}

fun String.toUtf8Bytes(): ByteArray {
    return toByteArray(Charset.forName("utf-8"))
}
