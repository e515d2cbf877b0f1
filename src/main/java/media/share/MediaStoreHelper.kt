package media.share

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException

object MediaStoreHelper {
    /**
     * Saves the bitmap as a PNG under Pictures through MediaStore; null when there is no bitmap or the save fails.
     */
    fun saveBitmapToGallery(context: Context, bitmap: Bitmap?): Uri? {
        if (bitmap == null) return null
        val name = "share_${System.currentTimeMillis()}.png"
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        } else {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            @Suppress("DEPRECATION")
            values.put(MediaStore.Images.Media.DATA, File(dir, name).path)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        val saved = try {
            resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
        } catch (e: IOException) {
            false
        }
        // A row whose file could not be written is removed again.
        if (!saved) resolver.delete(uri, null, null)
        return if (saved) uri else null
    }

    /**
     * The file behind a MediaStore URI, from its DATA column; null when the row has none.
     */
    fun getFileFromUri(context: Context, uri: Uri): File? {
        @Suppress("DEPRECATION")
        val column = MediaStore.Images.Media.DATA
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(column)
                if (index >= 0 && !it.isNull(index)) return File(it.getString(index))
            }
        }
        return null
    }
}
