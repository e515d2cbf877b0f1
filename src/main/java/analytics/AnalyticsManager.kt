/*
 * Fans analytics out to two places: events and exceptions go to the Umeng SDK once it is
 * initialized, and to every registered EventConsumer. initUmeng acts only in the main process.
 * There it starts RemoteReporter, which registers itself as a consumer, before initializing Umeng.
 */
package analytics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import app.deviceinfo.DeviceSync
import app.manifest.ManifestStore
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object AnalyticsManager {

    /**
     * Keyed by consumer name, so registering the same name again replaces the earlier consumer.
     */
    private val consumers by lazy { mutableMapOf<String, EventConsumer>() }

    fun registerConsumer(name: String, eventConsumer: EventConsumer) {
        consumers[name] = eventConsumer
    }

    val currentApplication: Application?
        get() {
            return try {
                // Looks up the process's Application through ActivityThread by reflection, so no
                // Context has to be passed in; any failure yields null.
                val clazz = Class.forName("android.app.ActivityThread")
                val currentApplicationMethod = clazz.getMethod("currentApplication")
                currentApplicationMethod.invoke(null) as Application
            } catch (e: Exception) {
                null
            }
        }

    // 初始化友盟
    fun initUmeng() {
        if (isMainProcess) {
            RemoteReporter.Starter.start()

            currentApplication?.let { app ->
                val appKey = ManifestStore.instance.getString("umeng/android/appKey", "") ?: ""
                UMConfigure.init(app, appKey, DeviceSync.appChannelId, UMConfigure.DEVICE_TYPE_PHONE, "")
            }
        }
    }


    // 当前是否为主进程
    private val isMainProcess: Boolean
        get() {
            val pid = Process.myPid()
            val processes =
                (currentApplication?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
            processes?.forEach { processInfo ->
                if (processInfo.pid == pid && processInfo.processName == currentApplication?.packageName) {
                    return true
                }
            }
            return false
        }


    fun trackEvent(name: String, args: Map<String, String>?) {
        // Blank names reach neither Umeng nor the consumers.
        if (name.isBlank()) {
            return
        }

        val app = currentApplication
        if (app != null && UMConfigure.isInit) {
            MobclickAgent.onEvent(app, name, args)
        }
        // Consumers are notified even when Umeng is not initialized.
        consumers.values.forEach { consumer ->
            consumer.onEvent(name, args)
        }
    }

    fun trackException(exception: String) {
        val app = currentApplication
        if (app != null && UMConfigure.isInit) {
            MobclickAgent.reportError(app, exception)
        }

        consumers.values.forEach { consumer ->
            consumer.onException(exception)
        }
    }
}
