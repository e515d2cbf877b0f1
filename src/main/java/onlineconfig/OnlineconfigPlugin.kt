package onlineconfig

import io.flutter.embedding.engine.plugins.FlutterPlugin

/** The cf_base_onlineconfig plugin's registration; no channel or method of it is named in the app. */
class OnlineconfigPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
