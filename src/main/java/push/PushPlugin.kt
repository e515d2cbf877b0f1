package push

import android.content.Intent
import android.os.Bundle
import cn.jpush.android.api.NotificationMessage
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import top.brimetor.push.http.PushReport
import top.brimetor.push.receiver.CFPushMessageReceiver
import wh.ReceiverListener

/** PushPlugin: tells Dart, on `cf_push`, what CFPushMessageReceiver hands on, and reports registrations. */
class PushPlugin : FlutterPlugin, MethodCallHandler {
    private var channel: MethodChannel? = null

    // Added once per plugin; after detach it tells nobody and reports nothing.
    private val listener = object : ReceiverListener {
        override fun onNotificationOpened(data: String, msgId: String) {
            channel?.invokeMethod("onNotificationOpened", mapOf("data" to data, "msgId" to msgId))
        }

        override fun onNotificationArrived(message: NotificationMessage) {
            channel?.invokeMethod(
                "onNotificationArrived", mapOf(
                    "msgId" to message.msgId,
                    "title" to message.notificationTitle,
                    "content" to message.notificationContent,
                    "extras" to message.notificationExtras
                )
            )
        }

        override fun onRegistration(token: String, uid: String) {
            val channel = channel ?: return
            channel.invokeMethod("onRegistration", mapOf("token" to token, "userId" to uid))
            PushReport.reportToken(token, uid)
        }
    }

    companion object {
        // Launch extras holding a notification, kept until the plugin attaches.
        private var launchExtras: Bundle? = null

        fun handleLaunchExtras(extras: Bundle?) {
            if (!extras?.getString("notification_data").isNullOrEmpty()) launchExtras = extras
        }

        fun handleNewIntentExtras(extras: Bundle?) {
            extras ?: return
            CFPushMessageReceiver.dispatchNotificationIntent(Intent().putExtras(extras))
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_push").also { it.setMethodCallHandler(this) }
        CFPushMessageReceiver.addReceiverListener(listener)
        val extras = launchExtras ?: return
        launchExtras = null
        CFPushMessageReceiver.dispatchNotificationIntent(Intent().putExtras(extras))
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        result.notImplemented()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }
}
