// Stand-in for the flutter_cjadsdk_plugin Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package cjadsdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class CjadsdkPlugin implements FlutterPlugin {
  public CjadsdkPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
