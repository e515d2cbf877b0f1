/*
 * Takes Flutter channel arguments and turns them into content-audit requests for one image,
 * several images or a text. Each request is sent asynchronously through a CIService built per call
 * from the caller's temporary credentials. The map, parsed-data and context checks run in that
 * order, and the first that fails answers at once with code "-1"; nothing is sent then. Once a
 * request goes out, its result is parked in pendingResult and the matching listener replies later
 * with a success map, even on failure.
 */
package cf.upload

import android.content.Context
import android.util.Base64
import com.example.cf_upload.model.BaseDataMode
import com.example.cf_upload.model.BatchImageData
import com.example.cf_upload.model.ImageCheckData
import com.example.cf_upload.model.TxtCheckData
import com.tencent.cos.xml.CIService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.model.ci.audit.PostImagesAuditRequest
import com.tencent.cos.xml.model.ci.audit.PostTextAuditRequest
import com.tencent.cos.xml.model.tag.audit.post.PostImagesAudit
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import com.tencent.qcloud.core.auth.StaticCredentialProvider
import util.RequestParser
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

object AuditService {
    /**
     * The three early error replies all use code "-1", so the message is the only way the Dart
     * side can tell them apart.
     */
    private const val NOT_A_MAP = "arguments are not a map"
    private const val MISSING_FIELD = "missing or malformed field"
    private const val NO_ACTIVITY = "no activity attached"

    /**
     * Held weakly so the stored activity is not kept alive by this object; attach sets it and
     * clearContext drops it, after which every call fails with the no-activity error.
     */
    private var appContext: WeakReference<Context>? = null

    /**
     * One slot shared by all three calls: a newer call that passes the checks replaces the stored
     * result just before its request goes out, and the listeners clear it after replying once.
     */
    var pendingResult: MethodChannel.Result? = null

    fun attach(context: Context) {
        appContext = WeakReference(context)
    }

    fun checkImage(arguments: Any?, result: MethodChannel.Result) {
        if (arguments is Map<*, *>) {
            val data = RequestParser.parseImageCheck(arguments)
            if (data != null) {
                val ciService = createCIService(data)
                if (ciService != null) {
                    val audit = PostImagesAuditRequest(data.bucketName)
                    audit.addImage(buildImageInput(data.filePath))
                    // Stored only after every check has passed, so an early error reply leaves the
                    // slot of a call already in flight untouched.
                    pendingResult = result
                    ciService.postImagesAuditAsync(audit, ImageAuditListener(data))
                } else result.error("-1", NO_ACTIVITY, null)
            } else result.error("-1", MISSING_FIELD, null)
        } else result.error("-1", NOT_A_MAP, null)
    }

    fun checkText(arguments: Any?, result: MethodChannel.Result) {
        if (arguments is Map<*, *>) {
            val data = RequestParser.parseTextCheck(arguments)
            if (data != null) {
                val ciService = createCIService(data)
                if (ciService != null) {
                    // The text goes out as Base64 of its UTF-8 bytes; NO_WRAP keeps the encoding
                    // on one line, e.g. "hi" becomes "aGk=".
                    val input = data.content.toByteArray()
                    val content = Base64.encodeToString(input, Base64.NO_WRAP)
                    val audit = PostTextAuditRequest(data.bucketName)
                    audit.content =content
                    pendingResult = result
                    ciService.postTextAuditAsync(audit, TextAuditListener())
                } else result.error("-1", NO_ACTIVITY, null)
            } else result.error("-1", MISSING_FIELD, null)
        } else result.error("-1", NOT_A_MAP, null)
    }

    fun checkImageBatch(arguments: Any?, result: MethodChannel.Result) {
        // These are the same checks as in checkImage, written as early returns; result.error
        // returns Unit, so it can serve as the return value.
        if (arguments !is Map<*, *>) return result.error("-1", NOT_A_MAP, null)
        val data = RequestParser.parseImageBatch(arguments)

        if (data != null) {
            val ciService = createCIService(data)
            if (ciService != null) {
                val audit = PostImagesAuditRequest(data.bucketName)

                data.filePath.forEach {
                    audit.addImage(buildImageInput(it))
                }

                pendingResult = result
                ciService.postImagesAuditAsync(audit, BatchAuditListener())
            } else result.error("-1", NO_ACTIVITY, null)
        } else result.error("-1", MISSING_FIELD, null)
    }



    fun createCIService(data: BaseDataMode): CIService? {
        // startTime falls back to 0 when it is absent; the other fields are passed through
        // unchanged.
        val credentials = SessionQCloudCredentials(
            data.secretId,
            data.secretKey,
            data.token,
            data.startTime?.toLong() ?: 0L,
            data.expiredTime
        )

        // The region comes from the caller and HTTPS is forced; a new config and service are built
        // on every call, so nothing carries over between calls.
        val serviceConfig = CosXmlServiceConfig.Builder()
            .setRegion(data.bucketRegion)
            .isHttps(true)
            .builder()

        // Null when no activity is attached or the reference was collected; callers then send no
        // request and answer an error.
        return appContext?.get()?.let { context ->
            CIService(
                context,
                serviceConfig,
                StaticCredentialProvider(credentials)
            )
        }
    }



    fun clearContext() {
        appContext = null
    }

    /**
     * Builds one audit input per object key; keys ending in lowercase "gif" (e.g. "a.gif", not
     * "a.GIF") also get interval 2 and maxFrames 5.
     */
    fun buildImageInput(objectKey: String): PostImagesAudit.ImagesAuditInput {
        val image = PostImagesAudit.ImagesAuditInput()
        image.`object` = objectKey
        image.dataId = extractDataId(objectKey)
        if(objectKey.endsWith("gif")) {
            image.interval = 2
            image.maxFrames = 5
        }
        return image
    }

    /**
     * Returns the file name without its last extension, e.g. "a/b/cat.jpg" gives "cat"; a path
     * whose file name has no dot yields its hashCode as a decimal string.
     */
    fun extractDataId(path: String): String {
        // Comparing the last dot with the last slash ignores dots in folder names: in "a.b/c" the
        // dot is at 1 and the slash at 3, so the hash is used.
        return if (path.lastIndexOf(".") > path.lastIndexOf("/")) {
            val last = path.lastIndexOf(".")
            val start = if (path.contains("/")) {
                path.lastIndexOf("/") + 1
            } else {
                0
            }
            path.substring(start, last)
        } else {
            path.hashCode().toString()
        }
    }
}
