/*
 * Registers the "cf_upload" method channel, sends its three audit methods to AuditService and
 * gives it the current activity as context. The engine must attach first, since channel is
 * lateinit and is set there. Activity attach and detach mark the window in which audit calls can
 * reach the network; outside it they answer with the no-activity error.
 */
package cf.upload

import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** CfUploadPlugin */
class CfUploadPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("myth", "xxx=>onAttachedToEngine: ")
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_upload")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Any other method name gets notImplemented, so the Dart side sees a missing-plugin error.
        when (call.method) {
            "upload:start_check" -> AuditService.checkImage(call.arguments, result)
            "upload:start_check_batch" -> AuditService.checkImageBatch(call.arguments, result)
            "upload:check_txt" -> AuditService.checkText(call.arguments, result)
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        AuditService.attach(binding.activity)
    }

    /**
     * The config-change callbacks leave the stored context as it is.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        AuditService.clearContext()
    }
}
