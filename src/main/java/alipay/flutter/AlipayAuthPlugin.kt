/*
 * Bridges a Flutter method channel to Alipay authorization. Attaching to the engine registers this
 * plugin as the handler for the channel, and attaching to or detaching from an activity keeps the
 * current Activity reference that authorization needs. onMethodCall handles only "auth": it checks
 * that auth_info and the Activity are present, replies with an error when either is missing, and
 * otherwise passes the Activity, the auth info and the pending result to CFAlipay.startAuth.
 */
package alipay.flutter

import android.app.Activity
import flutter.base.BaseFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import pub.brimetor.top.cf_alipay_auth.core.AliPayLogger
import pub.brimetor.top.cf_alipay_auth.core.AuthResult
import pub.brimetor.top.cf_alipay_auth.core.CFAlipay

class AlipayAuthPlugin : BaseFlutterPlugin() {

    /**
     * Assigned in onAttachedToEngine; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    /**
     * Nullable because the plugin can sit on the engine without an activity; cleared on detach so
     * a later auth call gets an error instead of a stale Activity.
     */
    private var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        activity = binding.activity
        AliPayLogger.logInfo("CfAlipayAuthPlugin onAttachedToActivity activity=${binding.activity.javaClass.simpleName}")
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        AliPayLogger.logInfo("CfAlipayAuthPlugin onAttachedToEngine")
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        // From here on, calls on CHANNEL_NAME reach onMethodCall until the handler is removed in
        // onDetachedFromEngine.
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        AliPayLogger.logInfo("CfAlipayAuthPlugin onDetachedFromActivity")
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        AliPayLogger.logInfo("CfAlipayAuthPlugin onDetachedFromEngine")
        // Stops further method calls from reaching this plugin after the engine detaches.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        AliPayLogger.logInfo("onMethodCall method=${call.method}")
        when (call.method) {
            // 通过 Alipay SDK 发起授权，auth_info 为授权参数，result 为 Flutter 方法返回值
            CHANNEL_METHOD_AUTH -> {
                // Null when the caller did not send the auth_info key.
                val authInfo = call.argument<String>(CHANNEL_ARG_AUTH_INFO)
                if (authInfo == null) {
                    AliPayLogger.logInfo("auth failed: missing auth_info")
                    // The error details carry a failed AuthResult as a map, so the caller gets a
                    // structured failure along with the message.
                    result.error("error", "Missing argument: $CHANNEL_ARG_AUTH_INFO",
                        AuthResult(false, msg = "Missing argument: $CHANNEL_ARG_AUTH_INFO").toMap())
                    return
                }
                // Logs only the length, so the auth string itself never reaches the log.
                AliPayLogger.logInfo("auth received auth_info length=${authInfo.length}")
                // Copied to a local so the null check smart-casts and a detach between the check
                // and the call cannot swap the value.
                val currentActivity = activity
                if (currentActivity == null) {
                    AliPayLogger.logInfo("auth failed: activity is null")
                    result.error("error", "Activity is null",
                        AuthResult(false, msg = "Activity is null").toMap())
                    return
                }
                AliPayLogger.logInfo("auth start activity=${currentActivity.javaClass.simpleName}")
                // The result is handed over here, and this method sends no reply of its own on
                // this path.
                CFAlipay.startAuth(currentActivity, authInfo, result)
            }
            else -> {
                AliPayLogger.logInfo("method not implemented method=${call.method}")
                // Any method name other than "auth" lands here.
                result.notImplemented()
            }
        }
    }

    /**
     * These names must match what the Dart side of the channel uses.
     */
    companion object {
        // 通信渠道唯一标识
        private const val CHANNEL_NAME = "cf_alipay_auth"

        // ----------通信API列表----------
        // 授权
        private const val CHANNEL_METHOD_AUTH = "auth"

        // ----------通信入参名称----------
        // 授权参数
        private const val CHANNEL_ARG_AUTH_INFO = "auth_info"
    }
}
