/*
 * Sets up the application process. Before the base class initializes, it gives each secondary
 * process its own WebView data directory. It then initializes the widget pinner and the share SDK.
 * Brand-specific launcher configuration is applied from deferred init and also from onCreate when
 * the feature flag is on.
 */
package com.fenlavo.suki

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import androidx.annotation.RequiresApi
import app.widget.WidgetPinner
import com.fenlavo.suki.share.SukiKuaiShouShare
import app.main.App
import config.FeatureFlags
import launcher.LauncherHelper

/**
 * 应用入口，配置 WebView 多进程数据目录与品牌兼容配置
 */
@Suppress("unused")
class SukiApp : App() {

    override fun onDeferredInit() {
        super.onDeferredInit()
        this.applyCompatFixes()
    }

    override fun onCreate() {
        // This must run before super.onCreate, because WebView.setDataDirectorySuffix throws once
        // a WebView has been used in the process.
        this.configureWebViewSuffix()
        super.onCreate()
        WidgetPinner.instance.init(this)
        SukiKuaiShouShare.initSdk(this)
        if (FeatureFlags.isEnabled()) {
            this.applyCompatFixes()
        }
    }

    /**
     * 为非默认进程设置 WebView 数据目录后缀，避免多进程目录冲突。
     */
    fun configureWebViewSuffix() {
        // Application.getProcessName and the suffix call both need API 28, so older devices keep
        // the shared WebView directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        // Any failure is swallowed. Because runCatching is inline, the returns inside it leave the
        // whole method.
        runCatching {
            val processName = Application.getProcessName() ?: getCurrentProcessName(this)
            if (processName.isNullOrEmpty()) return
            // The main process keeps the default WebView directory.
            if (processName == packageName) return
            val suffix = processName.substringAfter("$packageName:")
                .replace("".toRegex(), "_")
                .ifEmpty { "unknown_process" }
            WebView.setDataDirectorySuffix(suffix)
        }
    }

    fun getCurrentProcessName(context: Context): String? {
        val am = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val pid = android.os.Process.myPid()
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }

    /**
     * 根据 App 状态与系统版本决定是否应用品牌兼容配置。
     */
    fun applyCompatFixes() {
        // The API 26 check is required because applyBrandCompat is annotated as needing it. The
        // configuration runs only after the base App reports deferred init done.
        if (App.isDeferredInitDone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.applyBrandCompat()
        }
    }

    /**
     * 按设备品牌调用 LauncherHelper 进行配置。
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun applyBrandCompat() {
        when (Build.BRAND.lowercase()) {
            "redmi", "poco", "" -> {
                LauncherHelper.configure(
                    this,
                    "",
                    "",
                    false
                )

            }

        }
    }
}
