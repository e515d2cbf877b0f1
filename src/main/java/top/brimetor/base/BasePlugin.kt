/*
 * Connects one Flutter method channel to native Android features and tells Dart when the app moves
 * to the foreground or background. Call names starting with push:, widgetkit:, permission: or
 * path: go whole to separate handlers, and the remaining names are answered here. The channel is
 * made on engine attach. The activity binding is held only while an activity is attached, so
 * activity results reach PermissionHandler. The process lifecycle observer is added on activity
 * attach and removed on full detach.
 */
package top.brimetor.base

import android.content.Intent
import android.net.Uri
import app.main.App
import app.main.PrivacyConfig
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import permissions.PermissionHandler
import widget.WidgetBridge

class BasePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    DefaultLifecycleObserver, PluginRegistry.ActivityResultListener {

    /**
     * Set in onAttachedToEngine; onPause and onResume call it, so they rely on engine attach
     * having run before activity attach adds the lifecycle observer.
     */
    private lateinit var channel: MethodChannel
    /**
     * Null while no activity is attached; the push and permission handlers then receive a null
     * activity.
     */
    private var activityBinding: ActivityPluginBinding? = null

    /**
     * The Boolean tells Flutter whether this result was consumed; PermissionHandler alone decides
     * that.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = PermissionHandler.onActivityResult(requestCode, resultCode, data)

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        activityBinding?.addActivityResultListener(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "fplugin.base/channel")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }

    /**
     * The lifecycle observer stays registered across a configuration change; only the result
     * listener is dropped, and onReattachedToActivityForConfigChanges adds it back.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method =  call.method
        val activity = activityBinding?.activity

        // Matching ignores case, so "Push:x" routes like "push:x"; each branch returns so prefixed
        // names never reach the when below.
        if (method.startsWith("push:", true)) {//推送
            PushHandler.methodCall(activity, call, result)
            return
        } else if (method.startsWith("widgetkit:", true)) {//原生插件
            WidgetBridge.handleCall(call, result)
            return
        } else if (method.startsWith("permission:", true)) {//权限
            PermissionHandler.onMethodCall(activity, call, result)
            return
        } else if (method.startsWith("path:", true)) {//路径
            PathHandler.methodCall(call, result)
            return
        }

        when (method) {
            "initOK" -> {
                App.instance.onPrivacyAccepted()
                result.success(true)
            }
            "joinGroup" -> {
                val url = call.arguments
                // A non-String argument, including null, answers false and starts nothing.
                if (url !is String) return result.success(false)
                val intent = Intent()
                try {
                    intent.data = Uri.parse(url)
                    // NEW_TASK is needed because the start uses the application context, not an
                    // activity; a parse or start failure is answered with false.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    App.appContext().startActivity(intent)
                    result.success(true)
                } catch (e: Exception) {
                    result.success(false)
                }
            }
            "updateOAIDCert" -> {
                val cert = call.arguments<String>()
                // A null or blank cert leaves the stored value alone but still answers true.
                if (!cert.isNullOrBlank()) {
                    PrivacyConfig.setOaidCert(cert)
                }
                result.success(true)
            }
            "isAgreePrivacy" -> result.success(PrivacyConfig.isPrivacyAgreed())
            "agreePrivacy" -> {
                PrivacyConfig.setPrivacyAgreed(true)
                // Answers the value read back after saving, not a fixed true.
                result.success(PrivacyConfig.isPrivacyAgreed())
            }
            else-> result.notImplemented()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // True signals the process went to the background; onResume sends false.
        channel.invokeMethod("lifecycle_detector", true)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityBinding = binding
        activityBinding?.addActivityResultListener(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        channel.invokeMethod("lifecycle_detector", false)
    }
}
