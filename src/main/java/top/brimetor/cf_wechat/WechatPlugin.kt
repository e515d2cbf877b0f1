/*
 * Bridges the Dart channel to WechatInstance for sign-in and for opening mini programs. The SDK is
 * initialised with the remote-config app id before every call. Sign-in completes the pending Dart
 * result later, from a one-shot callback, when WeChat answers.
 */
package top.brimetor.cf_wechat

import callback.WechatCallback
import config.RemoteConfig
import flutter.base.BaseFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import top.brimetor.cf_wechat.model.ResultHolder

/** WeChat sign-in and mini programs on channel cf_wechat. */
class WechatPlugin : BaseFlutterPlugin() {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        channel = MethodChannel(binding.binaryMessenger, "cf_wechat")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Done once; later calls keep the first id.
        WechatInstance.initWechat(getAppContext(), RemoteConfig.getInstance().getString("wechat/android/appId", "") ?: "")
        when (call.method) {
            "wechat:auth" -> {
                // Answers the first sign-in result, then stops listening.
                WechatInstance.addCallback(object : WechatCallback {
                    override fun onAuth(res: ResultHolder) {
                        WechatInstance.removeCallback(this)
                        result.success(mapOf("code" to res.code, "message" to res.message, "extra" to res.extra))
                    }
                })
                // Uses the application context, not an Activity.
                WechatInstance.requestAuth(getAppContext())
            }
            "wechat:openMiniProgram" -> result.success(
                WechatInstance.openMiniProgram(call.argument<String>("userName") ?: "", call.argument<String>("path") ?: "")
            )
            else -> result.notImplemented()
        }
    }
}
