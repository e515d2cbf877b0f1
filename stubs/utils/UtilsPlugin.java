// Stand-in for the cf_utils Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package utils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class UtilsPlugin implements FlutterPlugin {
  public UtilsPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
