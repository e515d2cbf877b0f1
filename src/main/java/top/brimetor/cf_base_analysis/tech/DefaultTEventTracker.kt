/*
 * Stores tech events on disk and uploads them to the server in batches. track drops events from
 * non-main processes and events with blank names. It caches events in PendingCallCache until
 * CFAnalysisHelper is initialized, then builds a payload with EventBuilder and pushes its UTF-8
 * bytes into a DataReporter. The reporter calls upload back with a batch key and its records.
 * upload launches sendReport on the IO dispatcher, which wraps the batch as JSON, encrypts it when
 * AES is on, POSTs it, and reports success or failure for that key back to the reporter. The URL
 * and AES flag are fetched through the getters on every use.
 */
package top.brimetor.cf_base_analysis.tech

import android.content.Context
import androidx.annotation.WorkerThread
import com.iget.datareporter.DataReporter
import com.iget.datareporter.IReport
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.LogHub
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import top.brimetor.cf_base_analysis.AnalysisEvent
import top.brimetor.cf_base_analysis.CFAnalysisHelper
import top.brimetor.cf_base_analysis.PendingCallCache
import top.brimetor.cf_base_analysis.encrypt
import top.brimetor.cf_base_analysis.toUtf8Bytes
import org.koin.core.context.GlobalContext

class DefaultTEventTracker(
    private val reportUrlGetter: () -> String?,
    private val useAesGetter: () -> Boolean,
) : IReport, TechSink, CoroutineScope by MainScope() {
    override fun track(event: String, data: Map<String, Any?>) {
        if (!CFAnalysisHelper.isMainProcess()) {
            LogHub.logger("DefaultTEventReporter")
                .info("skip tech track in non-main process, event=%s", event)
            return
        }
        // Only the trimmed name is checked for blankness; the untrimmed event is what gets cached
        // and built.
        val trimmed = event.trim()
        if (trimmed.isBlank()) {
            LogHub.logger("DefaultTEventReporter").info("empty event name, skip track.")
            return
        }
        if (!CFAnalysisHelper.isInitialized) {
            // data.toMap() stores a copy, so later changes to the caller's map do not alter the
            // cached event.
            PendingCallCache.enqueue(
                AnalysisEvent.TrackT(
                    event = event,
                    data = data.toMap(),
                    enqueueAtMs = System.currentTimeMillis()
                )
            )
            LogHub.logger("DefaultTEventReporter")
                .info("analysis not ready, cache trackT event=%s", event)
            return
        }
        val context = GlobalContext.get().get<Context>()
        val payload = EventBuilder.build(context, event, data)
        if (payload.isInvalid) {
            LogHub.logger("DefaultTEventReporter").info("invalid event, skip track.")
            return
        }
        // The first access to reporter here creates and starts the DataReporter.
        reporter.push(payload.payload.toUtf8Bytes())
    }

    @WorkerThread
    private fun sendReport(url: String, data: Array<ByteArray>, key: Long) {
        val payload = data.toPayload()
        // The body is encrypted only when the AES flag is on, and the AESEnable header tells the
        // server which form was sent.
        val body = if (isUseAes) {
            payload.encrypt()
        } else {
            payload
        }
        try {
            val request = Request.Builder()
                .header("AESEnable", if (isUseAes) "YES" else "NO")
                .url(url.toHttpUrl())
                .post(body.toRequestBody("application/json;charset=UTF-8".toMediaType()))
                .build()
            // use closes the response; a 2xx code marks the batch key uploaded, and any other code
            // marks it failed.
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    reporter?.uploadSucess(key)
                    LogHub.logger("DefaultTEventReporter")
                        .info("report success, url: $url, key: $key, code: ${response.code}")
                } else {
                    reporter?.uploadFailed(key)
                    LogHub.logger("DefaultTEventReporter")
                        .info("report failed, url: $url, key: $key, code: ${response.code}")
                }
            }
        } catch (t: Throwable) {
            // Network errors, timeouts and a URL that toHttpUrl cannot parse all end here and mark
            // the batch failed.
            reporter?.uploadFailed(key)
            LogHub.logger("DefaultTEventReporter")
                .error(t, "report failed, url: $url, data: $data, key: $key")
        }
    }

    override fun upload(key: Long, data: Array<ByteArray>) {
        val url = reportUrl
        // A blank URL or an empty batch returns without calling uploadSucess or uploadFailed for
        // the key.
        if (url.isNullOrBlank()) {
            LogHub.logger("DefaultTEventReporter").info("reportUrl is null or blank, skip upload")
            return
        }
        if (data.isEmpty()) {
            LogHub.logger("DefaultTEventReporter").info("data is null or empty, skip upload")
            return
        }
        // The blocking execute call runs on the IO dispatcher of this MainScope, off the main
        // thread.
        launch(Dispatchers.IO) {
            sendReport(url, data, key)
        }
    }

    private val client: OkHttpClient by lazy {
        // callTimeout caps the whole request at 15 seconds, including the connect and read phases.
        OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    private val reporter by lazy {
        DataReporter.makeDataReporter(
            packageName, filePath, packageName, this@DefaultTEventTracker
        ).apply {
            // The expiry is given in seconds: 30 * 24 * 60 * 60 = 2,592,000.
            setExpiredTime(30 * 24 * 60 * 60L) // 30 days
            setReportCount(50)
            setReportingInterval(1000)
            // 1024 * 1 * 1024 = 1,048,576 bytes.
            setFileMaxSize(1024 * 1 * 1024) // 1MB
            setRetryInterval(3)
            start()
        }
    }

    /**
     * Read on every access, so a changed URL applies to the next upload.
     */
    private val reportUrl: String?
        get() = reportUrlGetter.invoke()

    private val isUseAes: Boolean
        get() = useAesGetter.invoke()

    private val context: Context
        get() = GlobalContext.get().get<Context>()

    private val packageName: String
        get() = context.packageName

    /**
     * Creates t_events under the app's files directory if it is missing, and returns that path as
     * the reporter's storage location.
     */
    private val filePath: String
        get() = File(context.filesDir, FILE_DIR).run {
            if (!exists()) mkdirs()
            absolutePath
        }

    companion object {
        private const val FILE_DIR = "t_events"
    }
}
