/*
 * Routes WeChat method calls from the Flutter channel: an installed check, SDK setup with an app
 * id read from remote config, and two share variants. Each share call parses the argument map into
 * share data with a decoded image. When that yields null, it replies with a params-error JSON;
 * otherwise it hands off to shareWithPlatform. That method registers a one-shot WechatCallback on
 * WechatInstance before starting the share, so the Flutter result is completed only when WeChat
 * reports back, encoded by CFShareResult.
 */
package top.brimetor.cf_share

import android.app.Activity
import android.content.Context
import callback.WechatCallback
import config.RemoteConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.brimetor.cf_share.models.CFShareData
import top.brimetor.cf_wechat.SharePlatform
import top.brimetor.cf_wechat.WechatInstance
import top.brimetor.cf_wechat.model.ResultHolder

object CFShareWechatProvider {
    /**
     * 处理微信模块所有方法调用
     */
    fun handleMethodCall(context: Context, activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "wechat:isInstalled") {
            result.success(WechatInstance.isAppInstalled(context))
        } else if (call.method == "wechat:init") {
            // A missing remote app id falls back to an empty string, and init still reports true.
            val appId = RemoteConfig.getInstance().getString("wechat/android/appId", "")
            WechatInstance.initWechat(context, appId ?: "")
            result.success(true)
        } else if (call.method == "wechat:circle_share") { // 朋友圈
            // Arguments are parsed, and the image decoded, on the IO dispatcher, then the reply is
            // sent on the main thread, where Flutter expects results.
            GlobalScope.launch(Dispatchers.Main) {
                val shareData = withContext(Dispatchers.IO) {
                    CFShareData.parse(context, call.arguments as Map<String, Any>)?.decodeImage()
                }
                if (null == shareData) {
                    result.success(CFShareResult(CFShareResultCode.paramsErr, "参数为空").toJson())
                } else {
                    shareWithPlatform(activity, shareData, SharePlatform.WechatCircle.ordinal, result)
                }
            }
        } else if (call.method == "wechat:chat_share") {
            GlobalScope.launch(Dispatchers.Main) {
                val shareData = withContext(Dispatchers.IO) {
                    val arguments = call.arguments as Map<String, Any>
                    val type = arguments["type"] as? Int
                    // Type 3 gets a limit of 100 and any other type 32; the 0.85 factor turns
                    // these into 85 and 27 after truncation before they go to parse.
                    val size = if (type == 3) 100 else 32
                    CFShareData.parse(context, arguments, (size * 0.85).toInt())?.decodeImage()
                }
                if (null == shareData) {
                    result.success(CFShareResult(CFShareResultCode.paramsErr, "参数为空").toJson())
                } else {
                    shareWithPlatform(activity, shareData, SharePlatform.Wechat.ordinal, result)
                }
            }
        } else {
            // Any other method routed here is reported as not implemented.
            result.notImplemented()
        }
    }

    /**
     * 微信开始分享
     */
    private fun shareWithPlatform(activity: Activity?, cfShareData: CFShareData, type: Int?, result: MethodChannel.Result) {
        val shareData = cfShareData.toShareData()
        // first throws if type matches no SharePlatform ordinal; both callers pass ordinals of
        // existing entries.
        val platform = SharePlatform.values().first { it.ordinal == type }
        if (shareData != null && activity != null) {
            // Declared before assignment so the object can unregister itself in onShare.
            var wechatShareCallback: WechatCallback? = null
            wechatShareCallback = object : WechatCallback {
                override fun onShare(res: ResultHolder) {
                    // WeChat result codes map by ordinal; unmatched codes become unKnow.
                    val code = CFShareResultCode.values().firstOrNull { it.ordinal == res.code }
                        ?: CFShareResultCode.unKnow
                    result.success(CFShareResult(code, res.message).toJson())
                    // The callback unregisters itself after the first result
                    wechatShareCallback?.let { WechatInstance.removeCallback(it) }
                    wechatShareCallback = null
                }
            }
            // The callback is added before share starts, so the result reaches this listener.
            WechatInstance.addCallback(wechatShareCallback!!)
            WechatInstance.share(activity, shareData, platform)
        } else {
            // A null converted payload or no attached activity ends the call at once with a params
            // error.
            result.success(CFShareResult(CFShareResultCode.paramsErr, "参数异常").toJson())
        }
    }
}
