/*
 * AES helpers used by the interceptor: encrypt turns UTF-8 text into Base64 ciphertext and decrypt
 * reverses it. Each call builds a fresh Cipher, and a round trip only works when both sides use
 * the same algorithm, key and IV.
 */
package com.fenlavo.suki.http

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

fun decrypt(
    cipherText: String,
    algorithm: String = "AES/CBC/PKCS5Padding",
    key: SecretKeySpec = SecretKeySpec("AES_KEY_16_BYTES".toByteArray(), "AES"),
    iv: IvParameterSpec = IvParameterSpec("AES_KEY_16_BYTES".toByteArray())
): String {
    val cipher = Cipher.getInstance(algorithm)
    cipher.init(Cipher.DECRYPT_MODE, key, iv)
    // The Base64 text is decoded before decryption, so input that is not Base64 fails here.
    val plainText = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT))
    return String(plainText)
}

fun encrypt(
    inputText: String,
    algorithm: String = "AES/CBC/PKCS5Padding",
    key: SecretKeySpec = SecretKeySpec("AES_KEY_16_BYTES".toByteArray(), "AES"),
    iv: IvParameterSpec = IvParameterSpec("AES_KEY_16_BYTES".toByteArray())
): String {
    val cipher = Cipher.getInstance(algorithm)
    cipher.init(Cipher.ENCRYPT_MODE, key, iv)
    val cipherText = cipher.doFinal(inputText.toByteArray())
    // With Base64.DEFAULT the output is line-wrapped and ends with a newline.
    return Base64.encodeToString(cipherText, Base64.DEFAULT)
}
