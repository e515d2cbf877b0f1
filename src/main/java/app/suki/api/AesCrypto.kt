/*
 * Encrypts text to Base64 ciphertext and decrypts it back through a javax.crypto Cipher, with
 * encrypt and decrypt sharing the same default algorithm, key and IV. A value from encrypt
 * therefore only decrypts when decrypt is given the same three arguments.
 */
package app.suki.api

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * encrypt: AES/CBC/PKCS5Padding by default, key and iv both built from the
 * same 16-byte text, result Base64-encoded.
 * decrypt: inverse (Base64 decode -> AES decrypt -> UTF-8 text).
 */
object AesCrypto {

    // Shared text for the default key and IV.
    private const val KEY = "AES_KEY_16_BYTES"

    fun encrypt(
        inputText: String,
        algorithm: String = "AES/CBC/PKCS5Padding",
        key: SecretKeySpec = SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
        iv: IvParameterSpec = IvParameterSpec(KEY.toByteArray(Charsets.UTF_8))
    ): String {
        // A new Cipher is created and initialised on every call, so calls never share cipher
        // state. init throws if the key or IV length does not suit the algorithm: a 16-byte key
        // gives AES-128, and CBC needs a 16-byte IV.
        val cipher = Cipher.getInstance(algorithm).apply {
            init(Cipher.ENCRYPT_MODE, key, iv)
        }
        val encrypted = cipher.doFinal(inputText.toByteArray(Charsets.UTF_8))
        // DEFAULT wraps the output into lines and ends it with a newline. decode with DEFAULT
        // accepts that form.
        return Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    fun decrypt(
        cipherText: String,
        algorithm: String = "AES/CBC/PKCS5Padding",
        key: SecretKeySpec = SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
        iv: IvParameterSpec = IvParameterSpec(KEY.toByteArray(Charsets.UTF_8))
    ): String {
        val cipher = Cipher.getInstance(algorithm).apply {
            init(Cipher.DECRYPT_MODE, key, iv)
        }
        val decoded = Base64.decode(cipherText, Base64.DEFAULT)
        // doFinal throws on bad padding, for example after a wrong key or on input that was never
        // encrypted, so callers must catch it.
        return String(cipher.doFinal(decoded), Charsets.UTF_8)
    }
}
