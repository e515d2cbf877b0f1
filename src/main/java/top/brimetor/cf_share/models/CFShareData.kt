/*
 * Turns the share map sent from Dart into one object and derives each platform's form from it. An
 * image comes either as a cached local file through loadImagePath, which suspends on the IO
 * dispatcher, or as a bitmap through decodeImage, which blocks. getTencentData gives QQ the remote
 * URL plus loadImagePath for local images. toShareData gives WeChat the bitmap, so decodeImage
 * must run first for the image to be included.
 */
package top.brimetor.cf_share.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.brimetor.cf_tencent.model.CFTencentShareData
import top.brimetor.cf_wechat.model.ShareData

/**
 * What Dart asks to share; the argument keys are the member names. type: 0 text, 1 image, 2 link or html card,
 * 3 mini program. imageUrl is an http(s) URL or a local path.
 */
class CFShareData(
    val type: Int,
    val title: String?,
    val content: String?,
    val description: String?,
    val html: String?,
    val webpageUrl: String?,
    val imageUrl: String?,
    val imageUrls: List<String>?,
    val imageData: ByteArray?,
    val imagePaths: List<String>?,
    val userName: String?,
    val path: String?,
    val isMiniProgram: Boolean,
    private val thumbKb: Int
) {
    companion object {
        /**
         * type and isMiniProgram are not content keys, so a map carrying only those parses to
         * null.
         */
        private val contentKeys = listOf(
            "title", "content", "description", "html", "webpageUrl", "imageUrl", "imageUrls", "imageData",
            "imagePaths", "userName", "path"
        )

        /**
         * Null when the map holds none of the content keys. thumbKb caps the WeChat thumbnail, in KB.
         */
        fun parse(context: Context, map: Map<String, Any>, thumbKb: Int = 27): CFShareData? {
            if (contentKeys.none { map[it] != null }) return null
            return CFShareData(
                (map["type"] as? Number)?.toInt() ?: 0,
                map["title"] as? String,
                map["content"] as? String,
                map["description"] as? String,
                map["html"] as? String,
                map["webpageUrl"] as? String,
                map["imageUrl"] as? String,
                (map["imageUrls"] as? List<*>)?.filterIsInstance<String>(),
                map["imageData"] as? ByteArray,
                (map["imagePaths"] as? List<*>)?.filterIsInstance<String>(),
                map["userName"] as? String,
                map["path"] as? String,
                map["isMiniProgram"] as? Boolean ?: false,
                thumbKb
            )
        }

        private fun isRemote(url: String) = url.startsWith("http://", true) || url.startsWith("https://", true)
    }

    /**
     * A blank imageUrl counts as no image.
     */
    private fun image(): String? = imageUrl?.takeIf { it.isNotBlank() }

    /**
     * Only imageUrl and imageData count; imageUrls and imagePaths are not considered.
     */
    private fun hasImage() = image() != null || imageData != null

    /**
     * A local file of the image: a local imageUrl as is, a remote one fetched into cacheDir, or imageData written
     * there; null when there is no image or the fetch fails.
     */
    suspend fun loadImagePath(context: Context): String? = withContext(Dispatchers.IO) {
        val url = image()
        val bytes = imageData
        // A local path is returned without checking that the file exists.
        if (url != null && !isRemote(url)) return@withContext url
        val dir = File(context.cacheDir, "cf_share")
        dir.mkdirs()
        // Named by nanoTime so each call writes a new file; nothing here removes the files later.
        val file = File(dir, "share_${System.nanoTime()}.png")
        try {
            // A remote imageUrl takes precedence over imageData.
            if (url != null) {
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            } else if (bytes != null) {
                file.writeBytes(bytes)
            } else {
                // Nothing was opened for writing, so no file exists to clean up.
                return@withContext null
            }
            file.path
        } catch (e: Exception) {
            // Removes a partial fetch so a failure leaves no file behind.
            file.delete()
            null
        }
    }

    /** The image for WeChat's form, once [decodeImage] has run. */
    private var bitmap: Bitmap? = null

    /**
     * Decodes the image from imageUrl (a remote one is fetched here, so this runs off the main thread) or imageData
     * for [toShareData]; the bitmap stays null when there is none or it can't be read.
     */
    fun decodeImage(): CFShareData {
        val url = image()
        val bytes = imageData
        // Same precedence as loadImagePath: remote URL, then local path, then imageData.
        bitmap = try {
            when {
                url != null && isRemote(url) -> URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                url != null -> BitmapFactory.decodeFile(url)
                bytes != null -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                else -> null
            }
        } catch (e: Exception) {
            // Network or IO errors leave the bitmap null, as undecodable data does through
            // BitmapFactory's null result.
            null
        }
        // Returns itself so callers can chain decodeImage().toShareData().
        return this
    }

    /**
     * The QQ form; null when an image share has no image.
     */
    fun getTencentData(): CFTencentShareData? {
        if (type == 1 && !hasImage()) return null
        // Only a remote URL is passed directly. A local or byte image reaches QQ through the bound
        // loadImagePath, which runs later with an Activity.
        return CFTencentShareData(
            type, title, webpageUrl, description ?: content, content, image()?.takeIf { isRemote(it) },
            ::loadImagePath
        )
    }

    /**
     * The WeChat form, with the bitmap [decodeImage] gave; null when an image share has no image, or a link or mini
     * program no webpageUrl.
     */
    fun toShareData(): ShareData? {
        if (type == 1 && !hasImage()) return null
        // Types 2 and 3 need a page URL; type 0 passes with any fields.
        if ((type == 2 || type == 3) && webpageUrl.isNullOrBlank()) return null
        // bitmap is still null here unless decodeImage ran earlier.
        return ShareData(type, content, description, title, webpageUrl, isMiniProgram, userName, path, thumbKb, bitmap)
    }
}
