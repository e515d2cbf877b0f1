/*
 * Carries a share's fields in WeChat's form. It holds the image bitmap and derives a thumbnail by
 * shrinking that image until it fits a size cap.
 */
package top.brimetor.cf_wechat.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * A share as WeChat takes it. thumbKb caps the thumbnail's JPEG size, in KB.
 */
class ShareData(
    val type: Int,
    private val content: String?,
    private val descriptionText: String?,
    private val titleText: String?,
    private val webpage: String?,
    private val miniProgram: Boolean,
    private val miniProgramUserName: String?,
    private val miniProgramPath: String?,
    private val thumbKb: Int,
    private val bitmap: Bitmap?
) {
    fun text(): String? = content

    fun description(): String? = descriptionText

    fun title(): String? = titleText

    fun webpageUrl(): String? = webpage

    fun isMiniProgram(): Boolean = miniProgram

    fun userName(): String? = miniProgramUserName

    fun path(): String? = miniProgramPath

    fun image(): Bitmap? = bitmap

    /**
     * The image scaled down until its JPEG form fits in thumbKb KB, decoded from that JPEG; null without an image.
     */
    fun thumbnail(): Bitmap? {
        val source = image() ?: return null
        var width = source.width
        var height = source.height
        // Each pass scales the original source, not the previous result, cutting each side to 4/5.
        // For example, 1000x800 becomes 800x640, then 640x512, until the JPEG fits.
        while (true) {
            val stream = ByteArrayOutputStream()
            Bitmap.createScaledBitmap(source, width, height, true).compress(Bitmap.CompressFormat.JPEG, 85, stream)
            // With thumbKb 27 the limit is 27648 bytes. Reaching 1x1 ends the loop even if the
            // JPEG still does not fit, as with a thumbKb of zero.
            if (stream.size() <= thumbKb * 1024 || (width == 1 && height == 1)) {
                // Decoded from the JPEG bytes so the returned bitmap is the one whose size was
                // checked.
                return BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size())
            }
            // max keeps each side at least 1: a width of 1 would become 1*4/5, which is 0.
            width = max(1, width * 4 / 5)
            height = max(1, height * 4 / 5)
        }
    }
}
