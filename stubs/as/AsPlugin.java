// Stand-in for the cf_as Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package as;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AsPlugin implements FlutterPlugin {
  public AsPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
