/*
 * Saves a bitmap as a JPEG in a cache folder and turns that file into a FileProvider URI that
 * WeChat's package may read. A later call empties the folder.
 */
package top.brimetor.cf_wechat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import java.io.File

/**
 * Images too large to hand to WeChat in the message go through files in cacheDir/wechat_share.
 */
object ShareImageHelper {
    private fun folder(context: Context) = File(context.cacheDir, "wechat_share")

    /** Writes the bitmap as a JPEG into the share folder and returns its path. */
    fun saveToFile(context: Context, bitmap: Bitmap): String {
        val dir = folder(context)
        dir.mkdirs()
        val file = File(dir, "share_${System.currentTimeMillis()}.jpg")
        // JPEG at quality 90 keeps the file smaller than a lossless format would.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    /** The file's FileProvider URI, readable by WeChat. */
    fun toShareUri(context: Context, path: String): String {
        // The authority must match a FileProvider declared as packageName plus .fileprovider;
        // getUriForFile throws for a file outside its configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        // Without this grant WeChat could not open the content URI.
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri.toString()
    }

    /** Empties the share folder. */
    fun cleanCache(context: Context) {
        // listFiles is null when the folder does not exist, so cleaning before any save does
        // nothing.
        folder(context).listFiles()?.forEach { it.delete() }
    }
}
