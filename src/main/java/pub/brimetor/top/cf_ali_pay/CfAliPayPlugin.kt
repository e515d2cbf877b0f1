/*
 * Flutter plugin exposing payment on the "cf_ali_pay" channel. "pay:pay" and "pay:isInstalled" run
 * against the current activity, or reply with a "not attached" result when there is none. The
 * activity is kept from attach until any detach. After a configuration-change reattach, a resume
 * observer on the activity lifecycle lets CFAliPay answer a still-pending payment with an unknown
 * result.
 */
package pub.brimetor.top.cf_ali_pay

import android.app.Activity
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
import pub.brimetor.top.cf_alipay_auth.core.AliPayLogger
import pub.brimetor.top.cf_alipay_auth.core.AuthResult as PayState

class CfAliPayPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  lateinit var channel : MethodChannel
  /**
   * Set by attach and reattach and null after any detach; both handled methods depend on it.
   */
  private var activity: Activity? = null

  // 有 activity 时执行 block，否则执行 onNull
  fun withActivity(block: (Activity) -> Unit, onNull: () -> Unit) {
    // Copied to a local so the null check and the call use the same value.
    val act = activity
    if (act != null) {
      block(act)
      return
    }
    onNull()
  }

  private companion object {
    fun payWithActivity(call: MethodCall,
                        result: Result,
                        act: Activity) {
      CFAliPay.pay(act,call,result)
    }
    /**
     * For pay, a missing activity is reported as an error whose details are the PayState map.
     */
    fun notAttachedPayError(result: Result) {
      result.error(
        "error", "activity is not attach", PayState(
          false, msg = "activity is not attach"
        ).toMap()
      )
      AliPayLogger.logInfo("CfAliPayPlugin mContext is null")
    }


    fun isInstalledWithActivity(
      result: Result,
      act: Activity
    ) {
      result.success(CFAliPay.isAlipayInstalled(act))
    }
    /**
     * For isInstalled, a missing activity is answered as a success whose value is a PayState map
     * rather than a boolean.
     */
    fun notAttachedInstalled(result: Result) {
      result.success(
        PayState(
          success = false, msg = "activity is not attach"
        ).toMap()
      )
      AliPayLogger.logInfo("CfAliPayPlugin mContext is null")
    }
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    AliPayLogger.logInfo("CfAliPayPlugin onAttachedToActivity")
    activity = binding.activity
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_ali_pay")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromActivity() {
    activity = null
  }

  override fun onDetachedFromActivityForConfigChanges() {
    activity = null
    AliPayLogger.logInfo("CfAliPayPlugin onDetachedFromActivityForConfigChanges")
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    AliPayLogger.logInfo("CfAliPayPlugin onDetachedFromEngine")
    activity = null
    // Only the handler is cleared; CFAliPay's pending callback is left as it is.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when(call.method) {
      "pay:pay"           -> withActivity(
        { act -> payWithActivity(call, result, act) },
        { notAttachedPayError(result) }
      )

      "pay:isInstalled"   -> withActivity(
        { act -> isInstalledWithActivity(result, act) },
        { notAttachedInstalled(result) }
      )

      else                -> result.notImplemented()
    }
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
    AliPayLogger.logInfo("CfAliPayPlugin onReattachedToActivityForConfigChanges")
    val lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
    // The observer is added only here, so resume handling begins after the first
    // configuration-change reattach, and each such reattach adds one more observer.
    lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
      fun onResume() {
        AliPayLogger.logInfo("CfAliPayPlugin onActivityResume")
        CFAliPay.onResumeWithoutResult()
      }
    })
  }
}
