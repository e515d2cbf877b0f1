/*
 * Exposes a Flutter method channel named cf_wechat_pay that starts WeChat payments and checks
 * whether WeChat is installed, handing both jobs to WechatPayHandler. The application context
 * captured in onAttachedToEngine is the only shared state. Each call reads it through
 * useAppContext and replies with an error once onDetachedFromEngine has cleared it. Failure
 * replies reuse the Alipay AuthResult type, imported as PayResult, to build their details map.
 * Attaching to an activity only registers a lifecycle observer that logs resumes.
 */
package pub.brimetor.top.cf_wechat_pay

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import pub.brimetor.top.cf_alipay_auth.core.AuthResult as PayResult
import wechat.pay.WechatPayHandler
import wechat.pay.WechatPayLogger

class CfWechatPayPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * This is assigned in onAttachedToEngine. onDetachedFromEngine reads it, so detach must not
     * run before attach.
     */
    private lateinit var channel: MethodChannel
    private var appContext: Context? = null


    companion object {

        fun startPay(call: MethodCall, result: Result, context: Context) {
            WechatPayHandler.startPay(context, call, result)
        }

        /**
         * The error details carry a PayResult map with success false and errorCode -100000.
         */
        private fun replyActivityNotAttached(result: Result) {
            result.error(
                "error", "activity is not attach",
                PayResult(
                    false,
                    -100000,
                    "activity is not attach"
                ).toMap()
            )
            WechatPayLogger
                .logInfo("CfAliPayPlugin mContext is null")
        }

        fun replyIsInstalled(result: Result, context: Context) {
            result.success(WechatPayHandler.isWechatInstalled(context))
        }

        /**
         * Unlike the pay path, the details here are a plain false rather than a result map.
         */
        private fun replyContextNull(result: Result) {
            result.error("context is null", "", false)
        }
    }


    fun useAppContext(
        notNull: (Context) -> Unit,
        onNull: () -> Unit,
    ) {
        // The let call yields Unit when a context exists, so the elvis branch runs only when
        // appContext is null.
        appContext?.let(notNull) ?: onNull()
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_wechat_pay")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "pay:pay" -> {
                useAppContext(
                    { context -> startPay(call, result, context) },
                    { replyActivityNotAttached(result) },
                )
            }

            "pay:isInstalled" -> {
                useAppContext(
                    { context -> replyIsInstalled(result, context) },
                    { replyContextNull(result) },
                )
            }

            else -> {
                // Unknown method names reach the Dart side as a missing plugin implementation.
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        appContext = null
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The observer is added on every attach and only logs. No callback here reads or stores
        // the activity.
        FlutterLifecycleAdapter.getActivityLifecycle(binding).addObserver(object : LifecycleObserver{

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(){
                WechatPayLogger.logInfo("Activity onResume...")
            }

        })
    }

    /**
     * Nothing is held per activity, so config changes and detach need no cleanup.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }

}
