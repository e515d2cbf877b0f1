/*
 * Packs the visible files of a log directory into one zip archive, deletes the originals and
 * offers the archive by email. sendEmail calls buildShareUri, which runs zipLogs and, on success,
 * turns zipPath into a FileProvider content URI under the authority packageName + ".fileprovider".
 * Errors thrown there make buildShareUri return null, so the email still opens, without an
 * attachment, as it does when there are no log files; only a failure to start the activity makes
 * sendEmail return false.
 */
package top.brimetor.cf_base_log

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogExporter(
    val context: Context,
    val logDir: String,
    val zipPath: String
) {
    fun sendEmail(toRecipients: Array<String>, biz: String, deviceId: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, toRecipients)
            val subject = String.format(
                Locale.CHINA,
                "logs for Android  biz:%1s DID:%2s",
                biz,
                deviceId
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // Starting an activity from a context that is not an Activity throws unless NEW_TASK
            // is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            buildShareUri()?.let { uri ->
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
            }
            context.startActivity(intent)
            true
        } catch (_: Throwable) {
            false
        }
    }

    fun buildShareUri(): Uri? =
        runCatching {
            if (!zipLogs()) {
                return@runCatching null
            }
            FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                File(zipPath)
            )
        }.getOrNull()

    fun zipLogs(): Boolean {
        // A missing or unreadable directory makes listFiles return null, which counts as no files.
        val files = File(logDir).listFiles { file -> isLogFile(file) } ?: emptyArray()
        if (files.isEmpty()) {
            return false
        }
        ZipOutputStream(FileOutputStream(zipPath)).use { zipOut ->
            files.forEach { file ->
                zipOut.putNextEntry(ZipEntry(file.name))
                FileInputStream(file).use { input ->
                    copyStream(BufferedInputStream(input), zipOut)
                }
                zipOut.closeEntry()
            }
        }
        // Originals are deleted only after the archive is fully written and closed; an exception
        // while zipping leaves them in place.
        files.forEach(File::delete)
        return true
    }

    fun copyStream(input: InputStream, output: OutputStream) {
        val data = ByteArray(BUFFER_SIZE)
        var count: Int
        // read returns -1 at end of stream, and a short read writes only the count bytes it
        // filled.
        while (input.read(data).also { count = it } != -1) {
            output.write(data, 0, count)
        }
    }

    private companion object {
        const val BUFFER_SIZE = 1024

        // Hidden files such as the in-progress ".log.tmp" are skipped.
        fun isLogFile(file: File): Boolean = file.isFile && !file.name.startsWith(".")
    }
}
