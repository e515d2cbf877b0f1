/*
 * Exposes developer-settings and ADB checks to Flutter over the "cf_safe_device_checker" channel.
 * It also registers itself as the CFDeviceChecker result, so messages from CFDeviceChecker.toast
 * reach Dart as "checker_call". On attach, the channel is created before the callback is handed
 * over, and that hand-over also flushes any queued callbacks.
 */
package com.brimetor.cf_device_checker

import app.devicecheck.DeveloperSettingsChecker
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class SafeDeviceCheckerPlugin: FlutterPlugin, MethodCallHandler {

  private lateinit var channel : MethodChannel
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_safe_device_checker")
    channel.setMethodCallHandler(this)
    // Each attach replaces the stored result. The callback reads this instance's channel when it
    // is called.
    CFDeviceChecker.setCheckerResult(object : CheckerCallback{
      override fun call(result: String) {
        channel.invokeMethod("checker_call", result)
      }
    })
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "devModeEnable") {
        result.success(DeveloperSettingsChecker.isDevelopmentSettingsEnabled())
    } else if (call.method == "usbDebug") {
        result.success(DeveloperSettingsChecker.isAdbEnabled())
    } else {
      // Any method name other than the two checks gets notImplemented.
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    // Only the handler is cleared. The callback stays registered in CFDeviceChecker.
    channel.setMethodCallHandler(null)
  }
}
