// Stand-in for the cf_apm Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package apm;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ApmPlugin implements FlutterPlugin {
  public ApmPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
