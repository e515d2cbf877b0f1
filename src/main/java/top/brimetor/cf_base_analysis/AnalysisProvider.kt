/*
 * Provides an abstract base for analytics modules that queue events in a DataReporter and post
 * batches to reportUrl over OkHttp. Subclasses supply reportUrl, moduleName, the track methods and
 * buildPayload. start must run first: it turns on privacyAgreed, creates the reporter under
 * filesDir/moduleName, and registers with the process lifecycle and with CFAnalysisHelper. upload,
 * the IReport callback this object gives to the reporter, builds the payload, optionally encrypts
 * it, and posts it on the IO dispatcher. postReport then reports the batch key back as success or
 * failure and notifies CFAnalysisHelper.
 */
package top.brimetor.cf_base_analysis

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.iget.datareporter.DataReporter
import com.iget.datareporter.IReport
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging.LogHub
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import top.brimetor.cf_base_deviceinfo.DeviceInfo
import config.RemoteConfig

/**
 * 埋点事件上传的基本数据结构定义
 */
abstract class AnalysisProvider : IReport, LifecycleEventObserver {
    abstract val reportUrl: String

    abstract val moduleName: String

    /**
     * Set only by start. While it is false, onStateChanged and upload return without doing
     * anything.
     */
    var privacyAgreed = false

    /**
     * Stays null if there is no context or if creation throws. In that case start does not
     * register the provider.
     */
    var reporter: DataReporter? = null
        private set
    /**
     * Built on first use with a 3-second connect timeout and shared by every postReport call on
     * this instance.
     */
    val httpClient by lazy {
        OkHttpClient.Builder(

        ).connectTimeout(3, TimeUnit.SECONDS)
            .build()
    }
    /**
     * Loaded from RemoteConfig key "shushu/aes" in start. It drives both the AESEnable header and
     * encryption in upload.
     */
    private var aesEnabled = false


    /**
     * Returning null makes upload log and drop the batch without calling the reporter, so
     * subclasses must override this.
     */
    open fun buildPayload(data: Array<ByteArray>): JSONObject? {
        return null
    }

    /**
     * 跟踪事件
     * @param name 事件名称
     * @param args 事件属性
     */
    open fun trackEvent(name: String, args: Map<String, Any?>?) {}

    /**
     * 跟踪用户
     * @param userID 用户ID
     * @param name 用户名称
     * @param args 用户预设属性
     */
    open fun trackUserEvent(userID: String, name: String, args: Map<String, Any?>?) {}

    /**
     * 设置用户属性
     * @param userID 用户ID
     * @param args 用户属性
     */
    open fun trackUserProperties(userID: String, args: Map<String, Any?>) {}


    /**
     * rawData is the plain JSON used for logging and id parsing, while reportData is the body
     * actually sent. execute() blocks, so this must run off the main thread, as upload arranges.
     */
    fun postReport(rawData: String, reportData: String, key: Long) {
        try {
            val builder = Request.Builder()
                .header("AESEnable", if (aesEnabled) "YES" else "NO")
            val urlBuilder = reportUrl.toHttpUrl().newBuilder()
            val deviceInfo = DeviceInfo.instance.getDeviceInfo()
            // Each device-info entry becomes a query parameter with its value converted by
            // toString().
            deviceInfo.entries.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v.toString()) }
            val request = builder
                .url(urlBuilder.build())
                .post(reportData.toRequestBody("application/json;charset=UTF-8".toMediaType()))
                .build()
            LogHub.instance.getLogger(moduleName).info("开始上报数据: --> ${rawData.replace("\n", "")}, 公参：${request.url}")
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                reporter?.uploadSucess(key)
                // Ids are taken from the unencrypted rawData, because reportData may be
                // ciphertext.
                CFAnalysisHelper.acknowledgeIds(parseReportIds(rawData), moduleName)
            } else {
                reporter?.uploadFailed(key)
                CFAnalysisHelper.flush(moduleName)
            }
            response.close()
        } catch (t: Throwable) {
            // Exceptions follow the same path as a non-success response: the key is marked failed
            // and the module is flushed.
            reporter?.uploadFailed(key)
            CFAnalysisHelper.flush(moduleName)
            LogHub.instance.getLogger(moduleName).error(t, "上报数据, 请求出现异常:${t.message} ---- ${t.cause?.message}")
        }
    }

    /**
     * Expects {"datas":[{"id":...}]}. For example, {"datas":[{"id":"a"},{}]} gives ["a"], and a
     * missing datas array gives an empty list.
     */
    fun parseReportIds(rawData: String): List<String> {
        val ids = mutableListOf<String>()
        val datas = rawData.toJsonObject().optJSONArray("datas")
        datas?.let {
            for (i in 0 until it.length()) {
                val id = it.optJSONObject(i)?.optString("id").orEmpty()
                if (id.isNotEmpty()) {
                    ids.add(id)
                }
            }
        }
        return ids
    }



    fun encryptData(plainData: String): String {
        return plainData.encrypt()
    }





    open fun start() {
        try {
            // Set before the context check, so it stays true even if initialisation fails.
            privacyAgreed = true
            val context = CFAnalysisHelper.context
            if (context != null) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                val output = File(context.filesDir, moduleName)
                output.mkdirs()
                reporter = DataReporter.makeDataReporter(context.packageName, output.absolutePath, context.packageName, this)
                aesEnabled = RemoteConfig.getInstance().getBoolean("shushu/aes")
                reporter?.let {
                    // 30*24*60*60 equals 2,592,000.
                    it.setExpiredTime(30 * 24 * 60 * 60L)
                    it.setReportCount(50)
                    it.setReportingInterval(1000L)
                    it.setFileMaxSize(1024 * 1024)
                    it.setRetryInterval(3)
                    it.start()
                }
            }
        } catch (t: Throwable) {
            LogHub.instance.getLogger(moduleName).info("初始化:${moduleName}失败:${t.message}")
        }
        // Registration and an immediate reaWaken happen only when a reporter was created.
        if (reporter != null) {
            CFAnalysisHelper.registerProvider(moduleName, this)
            reporter?.reaWaken()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (!privacyAgreed) return
        // Both foreground (ON_START) and background (ON_STOP) transitions call reaWaken.
        when (event) {
            Lifecycle.Event.ON_START -> {
                LogHub.instance.getLogger(moduleName).info("应用进入前台,开始上报数据")
                reporter?.reaWaken()
            }

            Lifecycle.Event.ON_STOP -> {
                LogHub.instance.getLogger(moduleName).info("应用进入后台,开始上报数据?")
                reporter?.reaWaken()
            }

            else -> {}
        }
    }

    override fun upload(key: Long, data: Array<ByteArray>?) {
        // The guards run in order: blank URL, no privacy consent, then null data. Each one returns
        // without telling the reporter anything about the key.
        if (reportUrl.isBlank()) {
            LogHub.instance.getLogger(moduleName).info("上报地址不可用")
                return
        }
        if (!privacyAgreed) {
            LogHub.instance.getLogger(moduleName).info("用户未同意隐私，不上报事件")
            return
        }
        if (data == null) {
            LogHub.instance.getLogger(moduleName).info("数据转换前 ---> 事件数据为空?")
            return
        }
        // toString(0) produces compact JSON with no indentation.
        val payload = buildPayload(data)?.toString(0)
        val plainData = payload?.let { if (aesEnabled) encryptData(it) else it }
        if (payload == null || plainData == null) {
            LogHub.instance.getLogger(moduleName).info("数据转换后 ---> 事件数据为空?")
            return
        }

        // A new MainScope is created for each batch, and the blocking post runs on the IO
        // dispatcher.
        MainScope().launch(Dispatchers.IO) {
            postReport(payload, plainData, key)
        }
    }

    open fun onUploadSuccess(ids: List<String>) {
        LogHub.instance.getLogger(moduleName).info("上报数据成功")
    }



    open fun onUploadFailed() {
        LogHub.instance.getLogger(moduleName).info("上报数据失败")
    }

}
