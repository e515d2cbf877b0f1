/*
 * Reads an image's EXIF orientation as a rotation in degrees, either from raw bytes or from a file
 * path. The file and safe variants turn any failure into 0, while the plain byte variant lets the
 * IOException through.
 */
package exif

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

object ExifRotation {
    @Throws(IOException::class)
    fun getRotationFromBytes(byteArray: ByteArray): Int {
        val exif = ExifInterface(ByteArrayInputStream(byteArray))
        // rotationDegrees maps the orientation tag to 0, 90, 180 or 270.
        return exif.rotationDegrees
    }

    fun getRotationFromFile(file: File): Int {
        return try {
            val exif = ExifInterface(file.absolutePath)
            exif.rotationDegrees
        } catch (e: Exception) {
            0
        }
    }

    fun getRotationSafe(bytes: ByteArray): Int {
        return try {
            getRotationFromBytes(bytes)
        } catch (e: Exception) {
            0
        }
    }
}
