/*
 * Drives one APK download at a time for the Flutter side and reports its progress as events.
 * handleMethodCall starts, cancels or installs, while the download manager calls back into the
 * DownloadListener methods, which log and broadcast status maps through sendEvent. apkFile links
 * the two paths: a new download clears it, onDone sets it, and install reads it.
 */
package dalribex

import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import top.brimetor.dalribex.appupdate.manager.DownloadManager
import app.storage.CachePaths
import listener.DownloadListener
import install.ApkInstaller
import install.InstallHelper

/**
 * Events on "dalribex/events" are always broadcast with a null token; "s" is the status: 1
 * progress or start, 2 done with path "f", -1 cancelled, -2 error with message "m".
 */
class UpgradeHandler(binding: FlutterPlugin.FlutterPluginBinding) :
    EventChannelHandler(binding, "dalribex/events"), DownloadListener {
    /**
     * Set only by onDone and reset at the start of each download, so install answers false until
     * the current download has finished.
     */
    private var apkFile: File? = null
    /**
     * The active download manager, replaced on each download after the old one is cancelled.
     */
    private var downloader: DownloadManager? = null

    init {
        // Downloads go to, and the installer reads from, the external cache folder (CachePaths.cacheDirTemplate).
        CachePaths.cacheDir = context.externalCacheDir?.absolutePath
    }

    override fun onProgress(max: Int, progress: Int) {
        Log.d("CFUpgrade", "downloading progress: $progress,max: $max")
        sendEvent(
            null, mapOf(
                "s" to 1,
                "c" to progress,
                "t" to max,
            )
        )
    }

    override fun onDone(apk: File) {
        apkFile = apk
        Log.d("CFUpgrade", "downloading done: file path: ${apk.absolutePath}")
        sendEvent(
            null, mapOf(
                "s" to 2,
                "f" to apk.absolutePath,
            )
        )
    }

    //取消事件
    override fun cancel() {
        Log.d("CFUpgrade", "download canceled")
        sendEvent(
            null, mapOf(
                "s" to -1,
            )
        )
    }

    //错误
    override fun error(throwable: Throwable) {
        Log.d("CFUpgrade", "download error: $throwable")
        sendEvent(
            null, mapOf(
                "s" to -2,
                "m" to throwable.message,
            )
        )
    }

    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "upgrade:download" -> {
                // Cleared before the url check, so even a rejected request forgets the previously
                // downloaded file.
                apkFile = null
                // A missing url becomes empty and is answered with false without starting
                // anything.
                val url = call.argument<String>("url") ?: ""
                val version = call.argument<String>("version")
                if (url.isEmpty()) {
                    result.success(false)
                    return
                }
                val showToast = call.argument<Boolean>("showToast") ?: true
                val showNotification = call.argument<Boolean>("showNotification") ?: true

                val name = call.argument<String>("appName") ?: "app"
                val canInstall = InstallHelper.canInstall(context)
                //取消旧的
                downloader?.cancel()
                // The file name joins appName and version: appName "shop" and version "1.2" give
                // shop_1.2.apk, and a missing version gives shop_null.apk.
                downloader = DownloadManager.Builder(context)
                    .setUrl(url)
                    .setFileName("${name}_${version}.apk")
                    .setIcon(context.applicationInfo.icon)
                    .setCallback(this@UpgradeHandler)
                    .setShowToast(showToast)
                    .setInstallAllowed(canInstall)
                    .setShowNotification(showNotification)
                    .build()
                Log.d("CFUpgrade", "downloader: $url")
                downloader?.download()
                // true only means the download was started; its outcome arrives later as events.
                result.success(true)
            }

            "upgrade:cancel" -> {
                Log.d("CFUpgrade", "cancel download")
                downloader?.cancel()
                result.success(true)
            }

            "upgrade:install" -> {
                //安装事件
                val apk = apkFile
                if (apk != null && apk.exists()) {
                    val canInstall = InstallHelper.canInstall(context)
                    // Without install permission, InstallHelper.requestInstall is called and false
                    // is returned, so Flutter must call install again once permission is granted.
                    if (!canInstall) {
                        InstallHelper.requestInstall(context)
                        result.success(false)
                        return
                    }
                    ApkInstaller.install(context, CachePaths.cacheDir!!, apk)
                    result.success(true)
                } else {
                    result.success(false)
                }
            }

            else -> result.notImplemented()
        }
    }

    //开始事件
    override fun start() {
        // Start reports status 1 with count 0 and no "t" total, unlike progress events.
        Log.d("CFUpgrade", "download start")
        sendEvent(
            null, mapOf(
                "s" to 1,
                "c" to 0,
            )
        )
    }
}
