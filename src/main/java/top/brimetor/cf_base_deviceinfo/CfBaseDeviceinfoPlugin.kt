/*
 * Serves the "cf_base_deviceinfo" method channel. It answers a platform version query directly.
 * For a device sync request, it restores a previous device id, if one is given, and passes a
 * channel name to DeviceSync on a background coroutine. The scope and channel are created when the
 * engine attaches. On detach the scope is cancelled, which stops syncs still running, and the
 * handler is cleared.
 */
package top.brimetor.cf_base_deviceinfo

import android.content.Context
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogHub
import app.deviceinfo.DeviceSync

/** CfBaseDeviceinfoPlugin */
class CfBaseDeviceinfoPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var pluginScope: CoroutineScope
  private lateinit var channel: MethodChannel
  private lateinit var mContext: Context

  /**
   * Replies true once both DeviceSync calls return. Any throwable, including a failed cast when
   * the arguments are null or not a map, is logged and answered with false instead.
   */
  private suspend fun syncDeviceInfoInner(call: MethodCall, result: Result) {
    try {
      val args = call.arguments as Map<String, Any?>

      val oldDeviceId = args["oldDeviceId"] as? CharSequence
      oldDeviceId?.toString()?.let { DeviceSync.restoreDeviceId(it) }

      (args["defaultChannel"] as? CharSequence)?.toString()
        .let {
          // A missing, non-text or blank defaultChannel becomes "unknown", so "  " is sent as
          // "unknown".
          if (it.isNullOrBlank()) {
            "unknown"
          } else {
            it
          }
        }.let {
          DeviceSync.syncToFlutter(false, it)
        }

      withContext(Dispatchers.Main) {
        result.success(true)
      }
    } catch (t: Throwable) {
      LogHub.tag(CfBaseDeviceinfoPlugin::class.java.simpleName).error(t.stackTraceToString())
      // Channel replies must be sent on the main thread
      withContext(Dispatchers.Main) {
        result.success(false)
      }
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    mContext = flutterPluginBinding.applicationContext
    // SupervisorJob keeps one failed sync from cancelling the scope, so later calls can still
    // launch.
    pluginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_base_deviceinfo")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    pluginScope.cancel("cancelled due to detaching the engine")
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      "syncDeviceInfo" -> {
        // Runs on Dispatchers.Default to keep DeviceSync work off the main thread;
        // syncDeviceInfoInner switches back to Main only to reply.
        pluginScope.launch(Dispatchers.Default) {
          syncDeviceInfoInner(call, result)
        }
      }

      else -> result.notImplemented()
    }
  }
}
