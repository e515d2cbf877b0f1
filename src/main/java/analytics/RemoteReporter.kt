/*
 * Stores tracked events through DataReporter and uploads them in batches to a configured URL.
 * Starter.start builds an instance whose start() configures the reporter, observes the process
 * lifecycle and registers it with AnalyticsManager. From then on onEvent turns each event into a
 * byte record and pushes it to DataReporter. DataReporter calls upload back with stored records.
 * These are wrapped in JSON, AES-encrypted unless the manifest has a debug key, and POSTed, and
 * success or failure is reported back by id.
 */
package analytics

import android.util.Base64
import app.deviceinfo.DeviceSync
import app.log.AppLogger
import app.manifest.ManifestStore
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.iget.datareporter.DataReporter
import com.iget.datareporter.IReport
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

class RemoteReporter : EventConsumer(), IReport, LifecycleEventObserver {

    companion object Starter {
        private var initialized = false

        fun start() {
            // initialized is set only after a start that fully succeeds, so a failed attempt lets
            // a later call try again with a new instance.
            if (initialized) return
            RemoteReporter().start()
        }
    }

    private var privacyAccepted: Boolean = false
    private var dataReporter: DataReporter? = null
    private var debugMode: Boolean = false
    private var reportUrl: String = ""

    private val httpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(3L, TimeUnit.SECONDS)
            .build()
    }

    // 上报数据密钥
    private val keyBytes by lazy {
        "KEY_PLACEHOLDER_".toByteArray()
    }

    private val keySpec by lazy {
        // Key and IV both take the first 16 bytes of keyBytes.
        SecretKeySpec(keyBytes, 0, 16, "AES")
    }

    private val ivSpec by lazy {
        IvParameterSpec(keyBytes, 0, 16)
    }

    override fun onEvent(name: String, params: Map<String, String>?) {
        // Records have the form name__millis__k1::v1&&k2::v2. For example, event open with {a=1}
        // becomes open__T__a::1, where T is the current time in milliseconds; null params leave
        // the last part empty.
        val argStr = params?.map {
            "${it.key}::${it.value}"
        }?.joinToString(separator = "&&") ?: ""


        // Until start() creates the reporter, this push is skipped.
        dataReporter?.push("${name}__${System.currentTimeMillis()}__${argStr}".toByteArray(Charset.forName("utf-8")))
    }

    override fun onException(exception: String) {
        // Base64 keeps the reason free of the :: and && separators that onEvent uses.
        onEvent("exception", mapOf("reason" to Base64.encodeToString(exception.toByteArray(), Base64.DEFAULT)))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (!privacyAccepted) return
        // Going to the background and coming to the foreground both prompt the reporter through
        // reaWaken.
        if (event == Lifecycle.Event.ON_STOP) {
            AppLogger.log("BrightpathAnalysis", "应用进入后台,开始上报数据?")
            dataReporter?.reaWaken()
        } else if (event == Lifecycle.Event.ON_START) {
            AppLogger.log("BrightpathAnalysis", "应用进入前台,开始上报数据")
            dataReporter?.reaWaken()
        }
    }

    private fun String.encrypt(): String {
        val encryptCipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        // The ciphertext is Base64-encoded so it can travel in a text request body.
        return Base64.encodeToString(encryptCipher.doFinal(toByteArray()), Base64.DEFAULT)
    }

    private fun start() {
        try {
            // Set before anything else. An early return for a missing Application leaves no
            // reporter and no consumer registration.
            privacyAccepted = true
            val app = AnalyticsManager.currentApplication ?: return

            ProcessLifecycleOwner.get().lifecycle.addObserver(this)

            val dirFile = File(app.filesDir, "ce-analysis")
            dirFile.mkdirs()

            dataReporter = DataReporter.makeDataReporter(
                app.packageName,
                dirFile.absolutePath,
                app.packageName,
                this
            )
            debugMode = ManifestStore.instance.hasKey("debug")

            reportUrl = ManifestStore.instance.getString("brimetor/report_url", "") ?: ""

            dataReporter?.apply {
                // 上传事件记录过期时间
                setExpiredTime(30 * 60 * 60 * 24L)

                // 上传时最大数据量
                setReportCount(50)

                // 事件上报间隔时间
                setReportingInterval(1000L)

                // 事件记录文件大小上限
                setFileMaxSize(1024 * 1024)

                // 数据上报失败,下次上报重试间隔
                setRetryInterval(3L)

                start()
            }
            initialized = true
        } catch (t: Throwable) {
            AppLogger.log("BrightpathAnalysis", "初始化:${getReporterName()}失败:${t.message}")
        }

        // Also reached after a caught failure, so a reporter built before the error is still
        // registered and woken.
        if (dataReporter != null) {
            AnalyticsManager.registerConsumer(getReporterName(), this)
            dataReporter?.reaWaken()
        }
    }

    override fun upload(reportId: Long, data: Array<ByteArray>?) {
        // Early returns leave the batch without either a success or a failure call.
        if (reportUrl.isBlank()) {
            AppLogger.log("BrightpathAnalysis", "上报地址不可用")
            return
        }

        if (!privacyAccepted) {
            AppLogger.log("BrightpathAnalysis", "用户未同意隐私，不上报事件")
            return
        }

        if (data == null) {
            AppLogger.log("BrightpathAnalysis", "事件数据为空?")
            return
        }

        val root = JSONObject()
        val datasArray = JSONArray()
        data.forEach {
            // Each stored record is decoded as UTF-8, matching how onEvent encoded it, giving a
            // body of the form {"datas":[record,...]}.
            datasArray.put(it.toString(Charsets.UTF_8))
        }
        root.put("datas", datasArray)
        var payload = root.toString(0)

        if (!debugMode) {
            payload = payload.encrypt()
        }
        AppLogger.log("BrightpathAnalysis", "开始上报数据")

        try {
            val requestBuilder = Request.Builder()

            val urlBuilder = reportUrl
                .toHttpUrl()
                .newBuilder()

            // 设备信息作为查询参数附加到上报地址
            DeviceSync.extrasView.forEach {
                // Each device extra is appended as a query parameter, with its value converted
                // through toString.
                urlBuilder.addQueryParameter(it.key, it.value.toString())
            }

            val url = urlBuilder.build()
            val okhttpReq =
                requestBuilder
                    .url(url)
                    .post(payload.toRequestBody("application/json;charset=UTF-8".toMediaType()))
                    .build()
            val response = httpClient.newCall(okhttpReq).execute()
            // Only a 2xx response marks the batch uploaded; other statuses and any thrown error
            // mark it failed, so DataReporter can retry.
            if (response.isSuccessful) {
                dataReporter?.uploadSucess(reportId)
            } else {
                dataReporter?.uploadFailed(reportId)
            }
            response.closeQuietly()

        } catch (t: Throwable) {
            dataReporter?.uploadFailed(reportId)
        }
    }

    fun getReporterName(): String {
        return "brimetor"
    }
}
