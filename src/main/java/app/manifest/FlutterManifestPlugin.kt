/*
 * Connects a Flutter engine to ManifestStore over the "cf_base_manifest" method channel. Attaching
 * stores the application context and registers this object as the handler, and detaching
 * unregisters it. Incoming calls are dispatched by method name, and unknown names are answered as
 * not implemented.
 */
package app.manifest

import android.content.Context
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

/** FlutterManifestPlugin */
class FlutterManifestPlugin : FlutterPlugin, MethodCallHandler {
  private lateinit var channel: MethodChannel
  private lateinit var mContext : Context

  override fun onAttachedToEngine( flutterPluginBinding:  FlutterPlugin.FlutterPluginBinding) {
    mContext = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_base_manifest")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call:  MethodCall, result: MethodChannel.Result) {
    when {
      call.method == "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }

      call.method == "initOK" -> {
        // initOK expects a map argument whose "multi" entry is a non-null Boolean; a missing or
        // differently typed entry throws a cast exception before any result is sent.
        val params = call.arguments as Map<*, *>
        val multi = params["multi"] as Boolean
        // Runs before success is sent, so Flutter only sees true after init has returned.
        ManifestStore.instance.init(mContext, multi)
        result.success(true)
      }

      else -> {
        result.notImplemented()
      }
    }
  }

}
