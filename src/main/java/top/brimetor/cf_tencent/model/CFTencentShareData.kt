package top.brimetor.cf_tencent.model

import android.app.Activity
import android.content.Context

/**
 * A share as QQ takes it. summary is the description, else the content.
 */
class CFTencentShareData(
    val type: Int,
    var title: String?,
    val targetUrl: String?,
    val summary: String?,
    private val content: String?,
    private val remoteImageUrl: String?,
    private val loadImagePath: suspend (Context) -> String?
) {
    /**
     * A local file of the image; null when there is none.
     */
    suspend fun localImageUrl(activity: Activity): String? = loadImagePath(activity)

    /**
     * The image's URL when it is remote, else its local file.
     */
    suspend fun imageUrl(activity: Activity): String? = remoteImageUrl ?: localImageUrl(activity)

    /**
     * The content, else the description, else the title.
     */
    fun defaultText(): String? = content ?: summary ?: title
}
