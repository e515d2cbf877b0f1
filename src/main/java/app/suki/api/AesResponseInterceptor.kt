/*
 * Adds AES handling to each call that passes through the interceptor chain, but only when the
 * manifest flag is set. The outgoing request gets a marker header and, for a POST with a body, an
 * encrypted body. After the call proceeds, the response body is swapped for its decrypted text.
 * Both directions use AesCrypto's default key and IV, so only payloads made with those defaults
 * round-trip.
 */
package app.suki.api

import gc.d_2
import app.manifest.ManifestStore
import tb.c0_2
import tb.d0_2
import tb.e0_2
import tb.w_2

/**
 * Active only when the "api/aes" entry is set; otherwise the request passes
 * through untouched.
 *
 * When active:
 *   - adds the AESEnable=YES header to every request.
 *   - if the method is POST and a body is present, the body text is replaced
 *     by its encrypted Base64 form, keeping the original content type.
 *   - the response body text is decrypted; when that fails the original text
 *     is kept.
 */
class AesResponseInterceptor : w_2 {

    /**
     * The flag is read once per instance, on first use, so a later change to the manifest entry
     * has no effect here.
     */
    private val aesEnabled: Boolean by lazy {
        ManifestStore.lazyInstance.hasKey("api/aes")
    }

    fun isAesEnabled(): Boolean = aesEnabled

    override fun a(chain: w_2.a_2): d0_2 {
        if (!isAesEnabled()) {
            return chain.a(chain.S())
        }

        val original = chain.S()

        val requestBuilder = original.h()
            .a("AESEnable", "YES")

        // Only POST with a non-null body gets an encrypted body.
        if (original.g() == "POST" && original.a() != null) {
            val body = original.a()
            if (body != null) {
                // Read the original body as text before encrypting it.
                val buffer = d_2()
                body.h(buffer)
                val plaintext = buffer.N()
                // The default algorithm, key and IV are used, matching the decrypt call on the
                // response.
                val base64 = AesCrypto.encrypt(plaintext)
                val encryptedBody = c0_2.a.c(base64, body.b())
                requestBuilder.g(encryptedBody)
            }
        }

        val request = requestBuilder.b()
        // Once the flag is on, decryption is attempted on every response, whatever the request
        // method was.
        val response = chain.a(request)

        // Decrypt the response body text with the default key and IV and
        // return a new body with the original content type.
        val body = response.a() ?: return response
        val encrypted = body.o()
        // The catch covers any Throwable, including a padding failure from a mismatched key. In
        // that case the response body keeps its raw text rather than failing the call.
        val plaintext = try {
            AesCrypto.decrypt(encrypted)
        } catch (t: Throwable) {
            // Not encrypted / bad base64 -> passthrough.
            encrypted
        }
        val newBody = e0_2.b.b(plaintext, body.l())
        return response.E()
            .b(newBody)
            .c()
    }
}
