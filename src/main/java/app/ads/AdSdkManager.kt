/*
 * Holds the ad SDK's setup state as a singleton and drives it in two steps: init reads the app
 * name, app id and full-screen ad id from RemoteConfig and initializes the SDK, then start
 * launches it. Both steps share the initialized and started flags, and isReady needs both to be
 * true. start does nothing until init has succeeded, and buildConfig uses the fields that init
 * fills, so init must run first.
 */
package app.ads

import android.content.Context
import config.RemoteConfig
import app.log.AppLogger
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk

object AdSdkManager {
    private var appName = ""
    private var appId = ""
    private var fullScreenAdId = ""
    private var started = false
    private var initialized = false

    fun setStarted(value: Boolean) {
        this.started = value
    }

    fun buildConfig(): TTAdConfig = TTAdConfig.Builder().appId(appId)
        .appName(appName).debug(RemoteConfig.getInstance().getBoolean("debug")).useMediation(true).build()

    fun isReady(): Boolean {
        return this.initialized && this.started
    }

    fun getFullScreenAdId(): String {
        return this.fullScreenAdId
    }

    fun getConfigValue(key: String, defaultValue: String = ""): String {
        return RemoteConfig.getInstance().getString(key, defaultValue) ?: defaultValue
    }

    fun init(context: Context) {
        AppLogger.log(
            "TTAdManagerHolder", "doInit"
        )

        // A second call after a successful init returns here without touching the SDK again.
        if (this.initialized) {
            AppLogger.log("TTAdManagerHolder", "已经初始化过了")
            return
        }
        appName = AdSdkManager.getConfigValue("douyin/ad/appAndroidName")
        appId = AdSdkManager.getConfigValue("douyin/ad/appId")
        fullScreenAdId = AdSdkManager.getConfigValue("douyin/ad/fullScreenVideoAdId")

        val manifestValues = listOf(appName, appId, fullScreenAdId)
        // An empty value leaves initialized false, so a later init call can retry once the config
        // is filled.
        if (manifestValues.any { value -> value.isEmpty() }) {
            AppLogger.log(
                "TTAdManagerHolder",
                "Manifest 配置项读取失败，请检查: appAndroidName=$appName, appId=$appId, fullScreenVideoAdId=$fullScreenAdId"
            )
            return
        }

        TTAdSdk.init(context, buildConfig())
        this.initialized = true
        AppLogger.log("TTAdManagerHolder", "初始化成功")
    }

    fun start() {
        AppLogger.log("TTAdManagerHolder", "start")
        if (!this.initialized) {
            AppLogger.log(
                "TTAdManagerHolder", "还没初始化SDK，请先进行初始化"
            )
            return
        }
        if (this.started) {
            return
        }
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                AppLogger.log(
                    "TTAdManagerHolder", "success: " + TTAdSdk.isSdkReady()
                )
            }

            override fun fail(code: Int, msg: String) {
                setStarted(false)
                AppLogger.log(
                    "TTAdManagerHolder", "fail:  code = $code msg = $msg"
                )
            }
        })

        // This is set as soon as start is requested, not on success, so isReady can be true before
        // the SDK reports ready. A fail callback that arrives after this line resets it through
        // setStarted.
        this.started = true
    }
}
