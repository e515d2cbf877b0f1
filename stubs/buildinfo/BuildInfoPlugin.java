// Stand-in for the cf_build_info Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package buildinfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class BuildInfoPlugin implements FlutterPlugin {
  public BuildInfoPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
