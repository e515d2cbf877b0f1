/*
 * Bridges the Dart channel to TencentInstance for QQ sign-in. A login call initialises the SDK
 * with the remote-config app id, registers a one-shot callback that completes the pending Dart
 * result, then starts sign-in from the attached Activity. QQ's answer reaches TencentInstance
 * through the activity-result listener registered on attach.
 */
package top.brimetor.cf_tencent

import app.ads.callback.TencentResultCallback
import config.RemoteConfig
import flutter.base.BaseFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import top.brimetor.cf_tencent.model.CallbackResult

/** QQ sign-in on channel cf_tencent; QQ's answers come back as the activity's results. */
class CfTencentPlugin : BaseFlutterPlugin() {
    private lateinit var channel: MethodChannel
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Kept in one field so the same listener object can be removed on detach. Its Boolean return
     * tells Flutter whether the result was consumed.
     */
    private val resultListener = PluginRegistry.ActivityResultListener { requestCode, resultCode, data ->
        TencentInstance.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        channel = MethodChannel(binding.binaryMessenger, "cf_tencent")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        activityBinding = binding
        binding.addActivityResultListener(resultListener)
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        activityBinding?.removeActivityResultListener(resultListener)
        activityBinding = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "tencent:login" -> {
                // Sign-in starts from an Activity, so with none attached the call is answered with
                // an error at once.
                val activity = getActivity()
                if (activity == null) {
                    result.error("NO_ACTIVITY", "activity is not attached", null)
                    return
                }
                // Runs on every login; a null remote id becomes an empty string.
                TencentInstance.initTencent(getAppContext(), RemoteConfig.getInstance().getString("tencent/appId", "") ?: "")
                // Answers the first sign-in result, then stops listening.
                TencentInstance.addCallback(object : TencentResultCallback {
                    override fun onAuthResult(res: CallbackResult) {
                        TencentInstance.removeCallback(this)
                        result.success(mapOf("code" to res.code, "msg" to res.message, "data" to res.data))
                    }
                })
                TencentInstance.login(activity)
            }
            else -> result.notImplemented()
        }
    }
}
