/*
 * Configured through Builder, then download shows an optional toast and notification channel,
 * reports start, and streams the HTTP body to the file on a worker thread. Every callback and
 * notification update is posted through tell to the main thread. There the ended flag ensures
 * nothing is delivered after the final done, error or cancel event. cancel stops the read loop
 * through the cancelled flag and reports cancel itself.
 */
package top.brimetor.dalribex.appupdate.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.storage.CachePaths
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import listener.DownloadListener

/**
 * Downloads one file (the upgrade's APK) on a background thread into CachePaths.cacheDir/<fileName>, telling the
 * callback on the main thread: start, progress (at most once per whole percent), then done, error or cancel.
 */
class DownloadManager private constructor(private val builder: Builder) {
    class Builder(val context: Context) {
        var url = ""
        var fileName = ""
        var icon = 0
        var callback: DownloadListener? = null
        var showToast = true
        /** Whether the app may install packages, as the caller found when the download began. */
        var installAllowed = false
        var showNotification = true

        fun setUrl(url: String) = apply { this.url = url }
        fun setFileName(fileName: String) = apply { this.fileName = fileName }
        fun setIcon(icon: Int) = apply { this.icon = icon }
        fun setCallback(callback: DownloadListener) = apply { this.callback = callback }
        fun setShowToast(showToast: Boolean) = apply { this.showToast = showToast }
        fun setInstallAllowed(installAllowed: Boolean) = apply { this.installAllowed = installAllowed }
        fun setShowNotification(showNotification: Boolean) = apply { this.showNotification = showNotification }
        fun build() = DownloadManager(this)
    }

    private val context = builder.context
    private val main = Handler(Looper.getMainLooper())
    private val notifications = NotificationManagerCompat.from(context)
    /**
     * Written by cancel and read by the worker thread between reads.
     */
    @Volatile private var cancelled = false
    /**
     * Written by the worker thread and read on the main thread when the notification is drawn.
     */
    @Volatile private var percent = 0
    private var ended = false // on the main thread: done, failed or cancelled

    fun download() {
        if (builder.showToast) Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show()
        if (builder.showNotification) {
            notifications.createNotificationChannel(NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName("下载").build())
        }
        // Posted, so when download is called on the main thread, start reaches the callback after
        // download returns.
        tell(false) { start() }
        thread(name = "download") {
            try {
                val connection = URL(builder.url).openConnection() as HttpURLConnection
                // Any status other than 200 reaches the error callback through the catch below.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${connection.responseCode} for ${builder.url}")
                // contentLength is -1 when the server sends no length. total is then non-positive,
                // percent stays 0 and progress is reported on every read.
                val total = connection.contentLength
                // Creates the folders above the file, including the cache folder itself.
                val file = File(CachePaths.cacheDir, builder.fileName).apply { parentFile?.mkdirs() }
                var done = 0
                // Starts at -1 so the first read always reports, even at 0 percent.
                var shown = -1
                connection.inputStream.use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (!cancelled) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // 100L widens the sum to Long, since 30,000,000 bytes times 100
                            // overflows an Int. With total 2,000,000 and done 8192, percent is 0.
                            percent = if (total > 0) (done * 100L / total).toInt() else 0
                            // With a known length, progress is reported only when the whole
                            // percent changes, so at most 101 times.
                            if (total <= 0 || percent != shown) {
                                shown = percent
                                // Copied to a val because done keeps changing before the posted
                                // lambda runs on the main thread.
                                val progress = done
                                tell(false) { onProgress(total, progress) }
                            }
                        }
                    }
                }
                connection.disconnect()
                // A cancel during the read leaves a partial file and no done event.
                if (!cancelled) tell(true) { onDone(file) }
            } catch (t: Throwable) {
                // Errors after a cancel are dropped, since cancel has already told the callback.
                if (!cancelled) tell(true) { error(t) }
            }
        }
    }

    /** Stops a running download; the callback hears cancel, and nothing after it. */
    fun cancel() {
        // ended is read without a lock, so call cancel on the main thread, like the posted events.
        if (ended) return
        ended = true
        cancelled = true
        notifications.cancel(NOTIFICATION)
        builder.callback?.cancel()
    }

    /** Tells the callback on the main thread, unless the download has ended; [last] ends it. */
    private fun tell(last: Boolean, event: DownloadListener.() -> Unit) {
        main.post {
            // Drops events that were posted before, but run after, the final event or a cancel.
            if (ended) return@post
            // Set before the callback runs, so a final callback that calls cancel makes it return
            // early.
            ended = last
            builder.callback?.event()
            // The notification shows percent as it is when this runs, which can be newer than the
            // event.
            if (builder.showNotification) notify(last)
        }
    }

    private fun notify(last: Boolean) {
        // Done and error remove the notification rather than leave a full bar.
        if (last) return notifications.cancel(NOTIFICATION)
        notifications.notify(NOTIFICATION, NotificationCompat.Builder(context, CHANNEL).setSmallIcon(builder.icon)
            .setContentTitle(builder.fileName).setOnlyAlertOnce(true).setProgress(100, percent, false).build())
    }

    private companion object {
        const val CHANNEL = "download"
        const val NOTIFICATION = 0x0d1
    }
}
