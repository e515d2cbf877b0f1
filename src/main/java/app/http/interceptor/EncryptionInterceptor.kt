/*
 * Wraps requests in a hybrid RSA and AES scheme and unwraps the replies. intercept asks
 * shouldEncrypt first. If encryption applies, encryptRequest creates a random key, sends it
 * RSA-encrypted in X-Encryption-Key, AES-encrypts non-form bodies, and stores the plain key in the
 * request's tag map under "randomKey". decryptResponse reads that key back through
 * response.request, optionally verifies X-Encryption-Sign, decrypts, and restores a media type.
 * Plain calls go through processPlainResponse instead. Both response paths rebuild the consumed
 * body, strip the X-Encryption-* and X-Original-* headers, and log through LogHub.
 */
package app.http.interceptor

import android.net.Uri
import android.util.Base64
import network.NetworkConfigs
import logging.LogHub
import config.RemoteConfig
import java.io.IOException
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

class EncryptionInterceptor : Interceptor {
    /**
     * Read once per interceptor instance. Any config error means false. It is the default when a
     * request has no useAes header.
     */
    val rsaEnabled = try { RemoteConfig.getInstance().getString("api/encrypt", "") == "rsa" } catch (e: Exception) { false }

    /**
     * The key string's bytes serve as both the AES key and the IV. The input is Base64 without
     * line wraps. A key that is not 16, 24 or 32 bytes makes init throw.
     */
    fun decryptAes(encryptedData: String, key: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val keySpec = SecretKeySpec(key.toByteArray(), "AES")
        val ivParameterSpec = IvParameterSpec(key.toByteArray())
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec)
        val decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.NO_WRAP))
        return String(decryptedBytes)
    }

    /**
     * Mirror of decryptAes with the same key and IV; the output is Base64 without line wraps, so
     * it fits in a header or a text body.
     */
    fun encryptAes(data: String, key: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val keySpec = SecretKeySpec(key.toByteArray(), "AES")
        val ivParameterSpec = IvParameterSpec(key.toByteArray())
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec)
        val encryptedBytes = cipher.doFinal(data.toByteArray())
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }

    /**
     * Produces 16 lowercase hex characters, each byte padded to two digits (for example 0x0a
     * becomes "0a"), which gives a 16-byte AES-128 key.
     */
    fun generateRandomKey(): String {
        val random = SecureRandom()
        val bytes = ByteArray(8)
        random.nextBytes(bytes)
        random.nextBytes(bytes)
        val sb = StringBuilder()
        for (byte in bytes) {
            val hex = Integer.toHexString(0xFF and byte.toInt())
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * 尝试读取请求体内容
     */
    fun readRequestBody(request: Request): String {
        // Failures return a placeholder string, so request logging never throws.
        return try {
            // 克隆请求以便读取内容
            val copy = request.newBuilder().build()
            val buffer = Buffer()
            copy.body?.writeTo(buffer)
            buffer.readUtf8()
        } catch (e: Exception) {
            LogHub.logger.tag("CFNetAES").logException(e, "无法读取请求体")
            "无法读取请求体"
        }
    }

    /**
     * An "rsaPubKey" string in the request's tag map wins. Otherwise isAesAllowed picks one of the
     * two embedded keys.
     */
    fun resolvePublicKey(request: Request): RSAPublicKey {
        val tag = request.tag(Any::class.java)
        val attachedKey = (tag as? Map<*, *>)?.get("rsaPubKey") as? String
        val pem = attachedKey ?: if (isAesAllowed(request)) {
            "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm6pvLuEWfpyadVSNaQPS\nJrkA3s+bvDFouWcVCrieTdjmOBhhkMQeI/AjN1oKHpSttxDC190jkdcllf9dMW04\nhqvI6noquDTkDHi4StPMo9oG02oIABplcFPYEkUVYnFolEZ+Dx45bqa/DAinJQkF\n05XFU4aYJ1B673dD3Ccn/RDHplW8onl37KT1tFJoSuDVjpTD6ZIDs94dYrqbjsrE\nLT8ZMha3RtG03Oam9PTDEKVShNF6pzYqcX/TWMBnlnZ6SbkZgBVXxV1TfWF2XZjn\niE3T8wlyMZvPacbQLiKPqrtdTjUfhKSobq5QdBXisi/tQrUCJhdKpcnhZpawHdWx\ndQIDAQAB\n-----END PUBLIC KEY-----"
        } else {
            "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA11e+d/vTLrxNJ5oF0/vQ\ngnucmb0wRPaop9s80EoSrrz1ibO6Aj8MzWJuucbSkw+kMZDbEPQuztrJQPAZmgBn\nCwtMBB25Oek6DjC+TWChVlEDCUfKJ3MP2FZpFkLpIcHtMJ+O606i6AMQhH1waeud\nmGPNQ9YoWYBducY8PRz8DuVgImfWLRNTWxcacxDnOz7t0fldbdDZaSmipGqtPktz\nesDlyXuRD++g9WiG/uz70GU/XYYh3FxAF13TuTkbTS1HBdmdTAGpFHrcJ41KYph/\nwBKxtBcruty20D/9AMicqEfFrciF6dnkUG3qvp8QEsMfFlsyWyTFlMI4JRACiyCN\nlQIDAQAB\n-----END PUBLIC KEY-----"
        }
        return parsePublicKey(pem)
    }

    /** 对返回内容进行 AES 解密并移除敏感响应头 */
    fun decryptResponse(response: Response): Response {
        val req = response.request
        val tag = req.tag(Any::class.java)
        // Without a "randomKey" tag, the response is returned untouched and its body is not read.
        val aesKey = (tag as? Map<*, *>)?.get("randomKey") as? String ?: return response
        // string() consumes the original body, so every later return must wrap encryptedBody in a
        // new body.
        val encryptedBody = response.body?.string() ?: return response
        if (encryptedBody.isEmpty()) return response.newBuilder().body(encryptedBody.toResponseBody(response.body?.contentType())).build()
        // 验签（可选）：签名不符时请求失败
        val sign = response.header("X-Encryption-Sign")
        if (sign != null) {
            // The signature covers the still-encrypted Base64 text. A mismatch, or any
            // verification error, fails the call with IOException before decryption.
            val ok = verifySignature(encryptedBody, sign, resolvePublicKey(req))
            if (!ok) throw IOException("加密签名验证失败")
        }
        try {
            val decrypted = decryptAes(encryptedBody, aesKey)
            logResponse(response, decrypted)
            // 尝试使用原始 Content-Type 恢复 MediaType
            val originalContentType = req.header("X-Original-Content-Type")
            val respType = req.header("X-Original-Response-Type")
            // encryptRequest always sets the response type to "json", so the original request
            // Content-Type, or application/json, is normally used.
            val mediaType = when (respType) {
                "json" -> (originalContentType ?: "application/json").toMediaTypeOrNull()
                "plain" -> "text/plain".toMediaTypeOrNull()
                else -> response.body?.contentType()
            }
            val newBody = decrypted.toResponseBody(mediaType)
            return response.newBuilder()
                .body(newBody)
                .removeHeader("X-Encryption-Key")
                .removeHeader("X-Encryption-Sign")
                .removeHeader("X-Original-Content-Type")
                .removeHeader("X-Original-Response-Type")
                .build()
        } catch (e: Exception) {
            // On decryption failure the ciphertext is passed on, and the encryption headers are
            // left in place.
            LogHub.logger.tag("CFNetAES").logError(e, "接口解密失败")
            return response.newBuilder().body(encryptedBody.toResponseBody(response.body?.contentType())).build()
        }
    }

    /** 构造加密后的 Request 并写入必要标签 */
    fun encryptRequest(originalRequest: Request): Request {
        // A fresh key is made for every request, and only its RSA-encrypted form travels in a
        // header.
        val aesKey = generateRandomKey()
        val rsaPublicKey = resolvePublicKey(originalRequest)
        val encryptedKey = rsaEncrypt(aesKey, rsaPublicKey)

        val requestBuilder = originalRequest.newBuilder()
            .header("AESEnable", "YES")
            .header("X-Encryption-Key", encryptedKey)
            .addHeader("X-Original-Content-Type", originalRequest.header("Content-Type") ?: "application/json")
            .addHeader("X-Original-Response-Type", "json")
        // Existing tag entries are copied so caller values such as rsaPubKey survive. The map
        // replaces the request's Any tag, which is where decryptResponse later finds randomKey.
        val tags = LinkedHashMap<String, Any?>()
        val tagMap = originalRequest.tag(Any::class.java) as? Map<String, Any?>
        tags.putAll(tagMap ?: emptyMap())
        tags["randomKey"] = aesKey
        tags["_resp_type"] = "text/plain"
        requestBuilder.tag(Any::class.java, tags)

        val originalBody = originalRequest.body
        // Form bodies and empty bodies are sent as they are, although the encryption headers are
        // still set. If encryption throws, the error is logged and the original body is sent.
        if (originalBody != null && originalBody !is FormBody) {
            try {
                val buffer = Buffer()
                originalBody.writeTo(buffer)
                val bodyString = buffer.readUtf8()
                if (bodyString.isNotEmpty()) {
                    val encryptedBody = encryptAes(bodyString, aesKey)
                    val newBody = encryptedBody.toRequestBody("text/plain".toMediaTypeOrNull())
                    // The encrypted body is text, so Content-Type is switched to text/plain while
                    // the original type travels in X-Original-Content-Type.
                    requestBuilder.method(originalRequest.method, newBody).removeHeader("Content-Type").header("Content-Type", "text/plain")
                }
            } catch (e: Exception) {
                LogHub.logger.tag("CFNetAES").logError(e, "接口加密失败")
            }
        }
        return requestBuilder.build()
    }

    /** 处理不加密的普通响应，尝试根据原始头恢复媒体类型 */
    fun processPlainResponse(response: Response): Response {
        val req = response.request
        val responseBody = response.body ?: return response
        // This consumes the body; it is always re-wrapped, including the empty case.
        val responseString = responseBody.string()
        if (responseString.isEmpty()) return response.newBuilder().body(responseString.toResponseBody(responseBody.contentType())).build()
        val originalContentType = req.header("X-Original-Content-Type")
        val respType = req.header("X-Original-Response-Type")
        val mediaType = when (respType) {
            "json" -> (originalContentType ?: "application/json").toMediaTypeOrNull()
            "plain" -> "text/plain".toMediaTypeOrNull()
            else -> response.body?.contentType()
        } ?: "application/octet-stream".toMediaType()
        val newResponseBody = responseString.toResponseBody(mediaType)
        logResponse(response, responseString)
        return response.newBuilder()
            .body(newResponseBody)
            .removeHeader("X-Encryption-Key")
            .removeHeader("X-Encryption-Sign")
            .removeHeader("X-Original-Content-Type")
            .removeHeader("X-Original-Response-Type")
            .build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val needEncrypt = shouldEncrypt(originalRequest)
        val processedRequest = if (needEncrypt) encryptRequest(originalRequest) else originalRequest
        logRequest(processedRequest, needEncrypt)
        // The request is logged after encryption, so the log shows the key header and the
        // ciphertext body.
        val response = chain.proceed(processedRequest)
        return if (needEncrypt) decryptResponse(response) else processPlainResponse(response)
    }

    /** 统一日志: 请求 */
    fun logRequest(request: Request, needEncrypt: Boolean) {
        val url = request.url
        val pathOnly = url.encodedPath
        val query = url.query
        val keyHeader = request.headers["X-Encryption-Key"]
        LogHub.logger.tag("CFNetAES").debug(
            "原生请求:" + """
            请求: ${url.scheme}://${url.host}$pathOnly
            参数: $query
            是否加密: $needEncrypt, X-Encryption-Key=$keyHeader
            内容: ${readRequestBody(request)}
        """.trimIndent()
        )
    }

    /** 统一日志: 响应 */
    fun logResponse(response:Response,content:String) {
        val url = response.request.url
        val pathOnly = url.encodedPath
        LogHub.logger.tag("CFNetAES").debug(
            "原生响应: ${url.scheme}://${url.host}$pathOnly: $content"
        )
    }

    // ===== 内部辅助方法 =====
    fun shouldEncrypt(request: Request): Boolean {
        // A tag value of false forces encryption off. True does not force it on, because
        // isAesAllowed still decides.
        val tagUseAes = (request.tag(Any::class.java) as? Map<*, *>)?.get("useAes") as? Boolean
        if (tagUseAes == false) return false
        return isAesAllowed(request)
    }

    /**
     * Strips the PEM armour and newlines, then decodes the remaining Base64 as an X.509
     * SubjectPublicKeyInfo. A key that is not RSA fails the cast.
     */
    fun parsePublicKey(keyString: String): RSAPublicKey {
        val cleanedKey = keyString.replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")
            .replace("\n", "")
            .trim()
        val keyBytes = Base64.decode(cleanedKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        return keyFactory.generatePublic(keySpec) as RSAPublicKey
    }

    /**
     * PKCS#1 padding limits the plaintext to the modulus size minus 11 bytes, and the 16-character
     * AES key fits easily.
     */
    fun rsaEncrypt(data: String, publicKey: RSAPublicKey): String {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }

    /** 请求路径命中配置中的地址时不加密，否则按 useAes 请求头（缺省为远程配置）决定 */
    fun isAesAllowed(request: Request): Boolean {
        // Path segments are joined with "/" and compared with every slash removed. For example,
        // request path /user/login matches configured "user/login/", because both become
        // "userlogin".
        val pathSegments = Uri.parse(request.url.toUrl().toString()).pathSegments
        val path = pathSegments?.joinToString("/")
        // Only "true", in any letter case, counts as true; any other header value disables
        // encryption.
        val useAes = (request.header("useAes") ?: rsaEnabled.toString()).toBoolean()
        // A match with any configured path disables encryption, whatever useAes says.
        for (url in NetworkConfigs.instance.current().urls()) {
            if (path?.replace("/",  "") == url.replace("/",  "")) return false
        }
        return useAes
    }

    /**
     * Verifies SHA256withRSA over the UTF-8 bytes of data. Bad Base64 or any other exception is
     * logged and treated as a mismatch.
     */
    fun verifySignature(data: String, signature: String, publicKey: RSAPublicKey): Boolean {
        return try {
            val signer = Signature.getInstance("SHA256withRSA")
            signer.initVerify(publicKey)
            signer.update(data.toByteArray())
            val sig = Base64.decode(signature, Base64.NO_WRAP)
            signer.verify(sig)
        } catch (e: Exception) {
            LogHub.logger.tag("CFNetAES").logError(e, "签名验证失败")
            false
        }
    }
}
