/*
 * Returns a random UUID-named File in cacheDir; constructing it creates nothing on disk.
 */
package app.cache

import android.content.Context
import java.io.File
import java.util.UUID

object TempFileProvider {
    fun createTempFile(context: Context): File {
        return File(context.cacheDir, UUID.randomUUID().toString())
    }
}
