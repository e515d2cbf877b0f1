/*
 * Receives startup timing events from Dart on the "cf_launch_perf" channel and passes them to
 * CFLaunchPerfTlService. "app_startup_phase" takes the phase name out of the arguments and
 * forwards the rest as attributes. "app_startup_done" forwards all arguments. Both answer true
 * right away, whatever the service does with them, and both share extractArguments to normalise
 * the argument map.
 */
package com.brimetor.cf_launch_perf

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class LaunchPerfPlugin : FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_launch_perf")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "app_startup_phase" -> {
        val attrs = extractArguments(call)
        // Removed so the phase name is not also sent as an attribute. A missing or non-string
        // phase becomes an empty string.
        val phase = attrs.remove("phase") as? String
        CFLaunchPerfTlService.safeStartupPhase(phase.orEmpty(), attrs)
        result.success(true)
      }
      "app_startup_done" -> {
        CFLaunchPerfTlService.reportAppStartupDone(extractArguments(call))
        result.success(true)
      }
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  // Copies string-keyed, non-null arguments and records the channel latency when "_now_" is sent
  private fun extractArguments(call: MethodCall): MutableMap<String, Any> {
    // Arguments that are not a map give an empty map. Non-string keys and null values are dropped.
    val attrs = mutableMapOf<String, Any>()
    (call.arguments as? Map<*, *>)?.forEach { (key, value) ->
      if (key is String && value != null) attrs[key] = value
    }
    // Example: "_now_" = 1000 and a current time of 1250 add cf.channel.loss.ms = 250. A
    // non-numeric "_now_" is removed without adding latency.
    val nowMs = (attrs.remove("_now_") as? Number)?.toLong()
    if (nowMs != null) {
      attrs["cf.channel.loss.ms"] = System.currentTimeMillis() - nowMs
    }
    return attrs
  }
}
