package network

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * The cf_net plugin. It names no channel: the native side of the network layer is NetworkConfigs.
 */
class NetPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
