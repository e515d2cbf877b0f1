/*
 * A Flutter plugin serves the method channel "cf_base_deviceinfo". It answers the platform version
 * query directly and runs device sync on a background coroutine. onAttachedToEngine must run
 * first, because it sets the lateinit context and channel that onMethodCall and
 * onDetachedFromEngine use. For syncDeviceInfo, the arguments pass through DeviceSync and
 * OaidHelper in a fixed order before the Flutter result is completed on the main thread.
 */
package app.deviceinfo

import android.content.Context
import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** DeviceInfoPlugin */
class DeviceInfoPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var mContext: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The application context is kept for the later OaidHelper.initialize call.
        mContext = flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_base_deviceinfo")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "syncDeviceInfo" -> {
                // GlobalScope ties the work to no lifecycle, and the sync runs on the IO
                // dispatcher.
                GlobalScope.launch(Dispatchers.IO) {
                    val arguments = call.arguments as Map<String, Any>
                    // 恢复旧的deviceId
                    val oldDeviceId = arguments["oldDeviceId"]
                    // The old id is restored before syncing, so the sync sees it; a missing or
                    // non-string value is skipped.
                    if (arguments.containsKey("oldDeviceId") && oldDeviceId is String) {
                        DeviceSync.restoreDeviceId(oldDeviceId)
                    }

                    val hasOaidCert =
                        arguments.containsKey("oaidCert") && arguments["oaidCert"] is String
                    // Only a string oaidCert enables this step. A failure to load the native
                    // library is ignored, so setCert and initialize still run, in that order.
                    if (hasOaidCert) {
                        try {
                            System.loadLibrary("msaoaidsec")
                        } catch (throwable: Throwable) {
                            //ignore
                        }

                        val oaidCert = arguments["oaidCert"] as String
                        OaidHelper.setCert(oaidCert)
                        OaidHelper.initialize(mContext)
                    }

                    // 同步设备信息
                    DeviceSync.syncToFlutter(hasOaidCert, arguments["defaultChannel"] as? String ?: "unknown")

                    // Once the sync has returned, the reply is sent on the main thread, and it is
                    // always true.
                    withContext(Dispatchers.Main) {
                        result.success(true)
                    }
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; a coroutine that was already launched keeps running and
        // still replies.
        channel.setMethodCallHandler(null)
    }
}
