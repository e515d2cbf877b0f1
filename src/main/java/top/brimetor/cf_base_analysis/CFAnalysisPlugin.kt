/*
 * Bridges the Flutter method channel "cf_base_analysis" to the native analytics code by routing
 * each incoming method name to CFAnalysisHelper or TechSink. It answers with true, the device id,
 * or notImplemented for unknown names. The channel is created on engine attach and also handed to
 * CFAnalysisHelper, whose reference is cleared again on detach.
 */
package top.brimetor.cf_base_analysis

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import top.brimetor.cf_base_analysis.tech.TechSink

class CFAnalysisPlugin : FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel =
            MethodChannel(binding.binaryMessenger, "cf_base_analysis")
                .apply {
                    setMethodCallHandler(this@CFAnalysisPlugin)
                }
        // Gives the helper the same channel; detach passes null so the helper stops holding it.
        CFAnalysisHelper.attachChannel(channel)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removing the handler first stops further Dart calls reaching this instance once the
        // engine is gone.
        channel?.setMethodCallHandler(null)
        CFAnalysisHelper.attachChannel(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Read once for every method; a missing user_id becomes an empty string, so setUserId and
        // the user tracking calls never receive null.
        val userId = call.argument<String>("user_id").orEmpty()
        when (call.method) {
            "analysis:init" -> {
                CFAnalysisHelper.ensureInitialized()
                result.success(true)
            }

            "analysis:event" -> {
                val eventName = call.argument<String>("ev").orEmpty()
                val args = call.argument<Map<String, Any?>>("arg")
                CFAnalysisHelper.trackEvent(eventName, args)
                result.success(true)
            }

            "analysis:track" -> {
                val name = call.argument<String>("ev").orEmpty()
                val args = call.argument<Map<String, Any?>>("arg")
                CFAnalysisHelper.trackUserEvent(userId, name, args)
                result.success(true)
            }

            "analysis:trackT" -> {
                val eventName = call.argument<String>("ev").orEmpty()
                val data = call.argument<Map<String, Any?>>("arg")
                // Tech events skip CFAnalysisHelper and go straight to TechSink; a missing arg map
                // becomes an empty map.
                TechSink.track(eventName, data.orEmpty())
                result.success(true)
            }

            "analysis:userId_set" -> {
                CFAnalysisHelper.setUserId(userId)
                result.success(true)
            }

            "analysis:distinctID_get" -> {
                // Returns the helper's device id as the result value instead of true.
                result.success(CFAnalysisHelper.deviceId)
            }

            "analysis:userSet" -> {
                val args = call.argument<Map<String, Any?>>("arg")
                // A missing arg map is replaced by an empty mutable map, so trackUserSet never
                // receives null.
                CFAnalysisHelper.trackUserSet(userId, args ?: mutableMapOf())
                result.success(true)
            }

            else -> result.notImplemented()
        }
    }
}
