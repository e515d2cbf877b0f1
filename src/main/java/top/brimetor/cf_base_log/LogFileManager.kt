/*
 * Finds the app's private "xlog" directory and lists its log files. Before listing, it renames a
 * leftover hidden ".log.tmp" to "<package>-yyyy-MM-dd-HH:mm:ss.log", taking the time from the temp
 * file's last-modified stamp.
 */
package top.brimetor.cf_base_log

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogFileManager(val context: Context) {
    var logDirPath: String = context.getDir("xlog", Context.MODE_PRIVATE).path
    val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault())

    // Renames a leftover ".log.tmp" to a timestamped log before listing the directory.
    fun listLogFiles(): Array<out File>? {
        val tmpFile = File("$logDirPath/.log.tmp")
        if (tmpFile.exists()) {
            tmpFile.renameTo(
                File(
                    "$logDirPath/${context.packageName}-${dateFormat.format(
                        Date(
                            tmpFile.lastModified()
                        )
                    )}.log"
                )
            )
        }
        // Names starting with "." are left out; the result is null when the directory cannot be
        // listed.
        return File(logDirPath).listFiles { file -> isVisibleLogFile(file) }
    }

    private fun isVisibleLogFile(file: File): Boolean {
        return file.isFile && !file.name.startsWith(".")
    }
}
