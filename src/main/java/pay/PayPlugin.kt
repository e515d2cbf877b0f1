package pay

import io.flutter.embedding.engine.plugins.FlutterPlugin

/** The cf_pay plugin: registered with the others; it owns no channel (payments go through cf_ali_pay and cf_wechat_pay). */
class PayPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
