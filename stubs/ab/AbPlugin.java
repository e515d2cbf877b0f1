// Stand-in for the cf_ab Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package ab;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AbPlugin implements FlutterPlugin {
  public AbPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
