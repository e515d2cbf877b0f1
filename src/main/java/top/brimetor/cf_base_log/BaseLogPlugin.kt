package top.brimetor.cf_base_log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The cf_base_log plugin: Dart's log lines, log upload and log export by e-mail. */
class BaseLogPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "cf_base_log").also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "log" -> {
                LogPlugin.logArguments(call.arguments)
                result.success(true)
            }

            "upload" -> {
                val biz = call.argument<String>("biz")
                val deviceId = call.argument<String>("deviceId")
                if (biz == null || deviceId == null) {
                    result.error("error", "biz and deviceId are required", null)
                    return
                }
                var replied = false
                val fromMQ = call.argument<Boolean>("fromMQ") ?: false
                Logger2.getInstance().log.uploadFromJava(fromMQ, biz, deviceId, call.argument("uid")) {
                    replied = true
                    result.success(it)
                }.invokeOnCompletion {
                    // An upload that ends without calling back (it failed or was cancelled) answers false.
                    if (!replied) result.success(false)
                }
            }

            "sendToRecipients" -> result.success(
                Logger2.getInstance().log.sendToRecipients(
                    call.argument<List<String>>("to").orEmpty(),
                    call.argument<String>("biz").orEmpty(),
                    call.argument<String>("deviceId").orEmpty()
                )
            )

            else -> result.notImplemented()
        }
    }
}
