/*
 * Bridges a Flutter method channel named "cf_as_juliang_platform" to native code, answering a
 * platform-version query and starting the BDConvert SDK when asked to "report". Attaching to the
 * engine creates the channel and captures the Application, and attaching to an activity stores a
 * weak reference to it. When "report" runs, the SDK is started with the activity if that reference
 * still resolves. Otherwise it is started without one, and the launch event is sent by hand.
 */
package com.example.cf_as_juliang_platform

import android.app.Activity
import android.app.Application

import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** CfAsJuliangPlatformPlugin */
class CfAsJuliangPlatformPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  private lateinit var channel : MethodChannel
  private var application: Application? = null
  /**
   * Weak so the plugin does not keep the activity alive; the detach callbacks leave it as it is,
   * so get() may return null once the activity is gone.
   */
  private var activityRef: WeakReference<Activity>? = null

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityRef = WeakReference(binding.activity)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    
  }

  override fun onDetachedFromActivity() {
    
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_as_juliang_platform")
    channel.setMethodCallHandler(this)
    // Safe cast: if the context is not an Application this stays null and "report" skips all SDK
    // work but still replies.
    application = flutterPluginBinding.applicationContext as? Application
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if (call.method == "report") {
      application?.let { app ->
        val config = BDConvertConfig()
        config.setEnableLog(true)
        config.setEnableIPFetch(false)
        val activity = activityRef?.get()
        if (activity != null) {
          // The launch is dispatched on the main thread rather than run in place, so the reply
          // below is normally sent before init runs.
          MainScope().launch(Dispatchers.Main) {
            BDConvert.init(app, config, activity)
          }
        } else {
          // Without an activity, automatic launch reporting is turned off and the launch event is
          // sent explicitly right after init.
          config.setAutoSendLaunchEvent(false)
          BDConvert.init(app, config)
          BDConvert.sendLaunchEvent(app)
        }
      }
      // The reply is an empty string in every case, whether or not init ran.
      result.success("")
    }
    else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
