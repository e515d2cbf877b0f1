/*
 * Implements ILog on top of a LogAppender that writes log files under logPath, and can mail or
 * upload those files. Before mailing or uploading, the logger is flushed and its files are renamed
 * to names built from the package name, a prefix and a timestamp. Upload then writes a logcat
 * dump, merges files from logPath, LogFileManager and every Koin-registered LogFileSource through
 * UploadSelector, and reports the outcome to a callback on the main thread.
 */
package top.brimetor.cf_base_log

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.brimetor.log.LogAppender
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class LogImpl2(
    private val context: Context,
    prefix: String,
    cachePath: String?,
    logPath: String?,
    maxFileSize: Long?,
    maxAliveTime: Long?
) : ILog() {

    /**
     * An empty prefix falls back to the fixed name, so the logger's name prefix and the renamed
     * files never carry an empty segment.
     */
    private val prefix = prefix.takeIf { it.isNotEmpty() } ?: "no_nameprefix"
    /**
     * Without a path, logs go to a log folder inside the app-private xlog2 directory, which getDir
     * creates if absent; the cache default below uses the same directory.
     */
    private val logPath = logPath ?: File(context.getDir("xlog2", Context.MODE_PRIVATE).path, "log").absolutePath

    /**
     * The file name prefix begins with .APP_DEFAULT, which isDefaultLogFile looks for when
     * renaming, and console output is turned off so entries go only to files.
     */
    private val logger = LogAppender.Builder()
        .setCacheDir(cachePath ?: File(context.getDir("xlog2", Context.MODE_PRIVATE).path, "cache").absolutePath)
        .setLogDir(this.logPath)
        .setLevel(0)
        .setPubKey("19bffdc78200bd680b033e47725cbd8074486bb29cfb6505c01fc53fa23a63864c76ce02eb5766ce39d9acbc64f8b0e4e2aef7862ec646dca993d26389b0bed5")
        .setNamePrefix(".APP_DEFAULT_${this.prefix}")
        .setMaxFileSize(pickLimit(maxFileSize, 1024L * 1024, 1024L * 1024))
        .setMaxAliveTime(pickLimit(maxAliveTime, 24L * 60 * 60, 7L * 24 * 60 * 60))
        .setConsoleLogOpen(false)
        .build()

    private val uploader = DefaultUploader("${this.logPath}/.uploading")
    private val archiver = LogExporter(
        context,
        this.logPath,
        "${context.getExternalFilesDir(null)}/logs.zip"
    )
    /**
     * Used both to stamp renamed log files with their last-modified time and to name the logcat
     * dump, at one-second resolution.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.getDefault())
    private val fileManager = LogFileManager(context)

    /**
     * A null tag becomes cflog; each level is sent to the appender method of the same severity.
     */
    override fun log(level: CFLevel, msg: String, tag: String?) {
        val sysTag = tag ?: "cflog"
        when (level) {
            CFLevel.INFO -> logger.info(sysTag, msg)
            CFLevel.WARNING -> logger.warn(sysTag, msg)
            CFLevel.ERROR -> logger.error(sysTag, msg)
        }
    }

    /**
     * Renaming first flushes buffered entries and gives the files their final names before the
     * exporter mails them; the return value is the exporter's.
     */
    override fun sendToRecipients(toRecipients: List<String>, biz: String, deviceId: String): Boolean {
        renameLogFiles()
        return archiver.sendEmail(toRecipients.toTypedArray(), biz, deviceId)
    }

    /**
     * The whole body runs on the IO dispatcher. When it finishes normally, result is invoked
     * exactly once on the main thread, and progress toasts appear only when fromMQ is false.
     */
    override suspend fun uploadSuspend(
        fromMQ: Boolean,
        biz: String,
        deviceId: String,
        uid: String?,
        result: (Boolean) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            renameLogFiles()
            // The logcat dump is capped at 3000 ms, and the upload continues even if it times out.
            runLogcatWithTimeout(
                    logPath + "/" + context.packageName + "-logcat-" + dateFormat.format(Date(System.currentTimeMillis())) + ".txt", 3000
                )
            // The Koin-provided files go in as UploadSelector's second argument, so expired ones
            // are only skipped. The files listed below go in as the first argument, so expired
            // ones among them are deleted.
            val ownedFiles = collectLogFiles()
            val logFiles =
                UploadSelector.selectLogFiles(
                    buildList {
                        fileManager.listLogFiles()?.let { addAll(it) }
                        // Directories such as .uploading and any file whose name starts with a dot
                        // are left out.
                        File(logPath).listFiles { file -> file.isFile && !file.name.startsWith(".") }?.let { addAll(it) }
                    },
                    ownedFiles
                )
            // With nothing to upload, result gets false on the main thread.
            if (logFiles.isEmpty()) return@withContext withContext(Dispatchers.Main) { result(false) }
            if (!fromMQ)
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "正在上传日志...", Toast.LENGTH_SHORT).show()
                }
            val upload = uploader.upload(biz, deviceId, uid, logFiles.toTypedArray())

            if (upload.isSuccess) {
                if (!fromMQ)
                    withContext(Dispatchers.Main) {
                        Toast.makeText(context, "日志上传成功", Toast.LENGTH_SHORT).show()
                    }
            } else
                Log.d("LogImpl", "日志上传失败，重试次数超过最大次数")
            withContext(Dispatchers.Main) {
                result(upload.isSuccess)
            }

        }
    }

    /**
     * Joins the files of every registered LogFileSource, drops equal File entries and keeps only
     * regular files that exist.
     */
    private fun collectLogFiles(): List<File> {
        return KoinJavaComponent.getKoin().getAll<LogFileSource>()
            .flatMap { it.get() }
            .distinct()
            .filter { it.isFile && it.exists() }
    }

    /**
     * The flush writes buffered entries to disk before files are matched and renamed. Default
     * files become package-prefix-timestamp.xlog, stamped with their last-modified time.
     */
    private fun renameLogFiles() {
        logger.flush(true)
        File(logPath).listFiles(::isDefaultLogFile)?.forEach {
            val newName = "${context.packageName}-${prefix}-${dateFormat.format(Date(it.lastModified()))}.xlog"
            it.renameTo(File("$logPath/$newName"))
        }
        // Legacy names have no dot, so suffix is empty. The new name contains "packageName-", so the
        // file is never matched again.
        File(logPath).listFiles(::isLegacyLogFile)?.forEach {
            val suffix = if (it.extension.isNotEmpty()) ".${it.extension}" else ""
            val newName = "${context.packageName}-${it.nameWithoutExtension}-${dateFormat.format(Date(it.lastModified()))}$suffix"
            it.renameTo(File("$logPath/$newName"))
        }
    }

    private fun isDefaultLogFile(file: File): Boolean {
        val fileName = file.name
        return file.isFile && fileName.contains(".APP_DEFAULT") && fileName.endsWith(".xlog")
    }

    private fun isLegacyLogFile(file: File): Boolean {
        val fileName = file.name
        // 检查：
        // 1. 是一个文件
        // 2. 文件名中不包含点
        // 3. 文件名不包含当前的包名前缀
        // 4. 文件名不是以 .xlog 结尾
        return file.isFile &&
                !fileName.contains(".") &&
                !fileName.contains("${context.packageName}-") &&
                !fileName.endsWith(".xlog")
    }
    /**
     * Example: a maxFileSize of exactly 1048576 is not above min, so the 1048576 default is used.
     * A maxAliveTime of 259200 exceeds 86400 and is kept, and null gives 604800.
     */
    companion object {
        // 大于 min 时使用传入值，否则使用默认值
        fun pickLimit(value: Long?, min: Long, default: Long): Long =
            if (value != null && value > min) value else default
    }
}
