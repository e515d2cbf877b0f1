package top.brimetor.cf_share

import android.os.Build
import flutter.base.BaseFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import top.brimetor.cf_share.douyin.CFShareDouYinFriendProvider

/** CFSharePlugin */
class CFSharePlugin : BaseFlutterPlugin() {

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    lateinit var channel: MethodChannel
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        // The channel name must match the one used on the Dart side.
        channel = MethodChannel(binding.binaryMessenger, "cf_share")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops calls from arriving after the engine detaches.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Answered here, before any provider routing.
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
            return
        }

        // Routing is by substring, checked in this order, so a name like "wechat:shared" contains
        // "red" and would go to the RedBook provider.
        if (call.method.contains("red")) {         // 分享到小红书
            CFShareRedBookProvider.handleMethodCall(getAppContext(), getActivity(), call, result)
        } else if (call.method.contains("tencent")) {
            CFShareTencentProvider.handleMethodCall(getAppContext(), getActivity(), call, result)
        } else if (call.method.contains("wechat")) {
            CFShareWechatProvider.handleMethodCall(getAppContext(), getActivity(), call, result)
        } else if (call.method.contains("douyin")) {
            CFShareDouYinFriendProvider.handleMethodCall(getAppContext(), getActivity(), call, result)
        } else {
            result.notImplemented()
        }
    }
}
