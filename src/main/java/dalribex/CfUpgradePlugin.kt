package dalribex

import flutter.base.BaseFlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** CfUpgradePlugin */
class CfUpgradePlugin : BaseFlutterPlugin() {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Assigned in onAttachedToEngine; onMethodCall and onDetachedFromEngine rely on that having
     * run.
     */
    private lateinit var cfUpgrade: UpgradeHandler
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        super.onAttachedToEngine(binding)
        channel = MethodChannel(binding.binaryMessenger, "dalribex/channel")
        channel.setMethodCallHandler(this)
        cfUpgrade = UpgradeHandler(binding)
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Removes the event stream handler and drops all sinks, alongside the method handler
        // removed above.
        cfUpgrade.dispose(binding)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any method starting with "upgrade" goes to the handler, which itself answers
        // notImplemented for names it does not know.
        if (call.method.startsWith("upgrade")) cfUpgrade.handleMethodCall(call, result)
        else result.notImplemented()
    }
}
