// Stand-in for the cf_mid Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package mid;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class MidPlugin implements FlutterPlugin {
  public MidPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
