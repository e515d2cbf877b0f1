// Stand-in for the cf_uikit Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package uikit;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class UikitPlugin implements FlutterPlugin {
  public UikitPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
