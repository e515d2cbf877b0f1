// Stand-in for the cf_net_extension Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package top.brimetor.cf_net_extension;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class NetExtensionPlugin implements FlutterPlugin {
  public NetExtensionPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
