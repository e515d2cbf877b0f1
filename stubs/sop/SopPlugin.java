// Stand-in for the cf_sop Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package sop;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SopPlugin implements FlutterPlugin {
  public SopPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
