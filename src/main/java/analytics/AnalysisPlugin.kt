/*
 * Bridges a Flutter method channel to AnalyticsManager: each call from Dart is matched by method
 * name, its arguments are unpacked and forwarded, and the call is answered with true, or with
 * notImplemented for unknown names.
 */
package analytics

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AnalysisPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the one the Dart side opens.
        channel = MethodChannel(binding.binaryMessenger, "cf_base_analysis")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "analysis:event" -> {
                // A missing name becomes empty, which trackEvent then drops as blank.
                val ev = call.argument<String>("ev") ?: ""
                val arg = call.argument<Map<String, String>>("arg")
                AnalyticsManager.trackEvent(ev, arg)
                result.success(true)
            }

            "analysis:init" -> {
                AnalyticsManager.initUmeng()
                result.success(true)
            }

            "analysis:exception" -> {
                // The whole argument is the exception text, not a map.
                val ex = call.arguments<String>()
                AnalyticsManager.trackException(ex ?: "")
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
