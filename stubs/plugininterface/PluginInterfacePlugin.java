// Stand-in for the cf_base_plugin_interface Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package plugininterface;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class PluginInterfacePlugin implements FlutterPlugin {
  public PluginInterfacePlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
