/*
 * Flutter plugin on the "cf_im" method channel that answers a version query and, after login,
 * registers for Honor push on Honor devices. The engine attaches it first, storing the channel and
 * the application context that onMethodCall relies on; a call before that would reach an
 * uninitialized lateinit. The push token comes back later and is passed to EMClient through
 * PushTokenCallback.
 */
package push.flutter

import android.content.Context
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
import com.hyphenate.chat.EMClient
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FlutterPushPlugin */
class FlutterPushPlugin : FlutterPlugin, MethodCallHandler {
    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    private lateinit var mContext: Context
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_im")
        channel.setMethodCallHandler(this)
        mContext = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else if(call.method == "loginSuccess") {
            val manufacturer = android.os.Build.MANUFACTURER
            // The match is a case-insensitive substring test, so "HONOR" qualifies; other devices
            // skip push setup but still get true.
            if (manufacturer?.lowercase()?.contains("honor") == true) {
                val honorPushSupported = HonorPushClient.getInstance().checkSupportHonorPush(mContext)
                // init runs before getPushToken; the token arrives later in PushTokenCallback,
                // after result.success has already replied.
                if (honorPushSupported == true) {
                    HonorPushClient.getInstance().init(mContext, false)
                    HonorPushClient.getInstance().getPushToken(PushTokenCallback())
                }
            }
            result.success(true)
        }else {
            result.notImplemented()
        }
    }

    class PushTokenCallback : HonorPushCallback<String>{
        override fun onSuccess(token: String?) {
            EMClient.getInstance().sendHonorPushTokenToServer(token)
        }

        /**
         * Failures are ignored, so no token is sent.
         */
        override fun onFailure(errorCode: Int, errorMessage:String?) {

        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // Clears the handler so the detached engine no longer routes calls here.
        channel.setMethodCallHandler(null)
    }
}
