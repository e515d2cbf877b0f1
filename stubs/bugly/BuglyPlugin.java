// Stand-in for the cf_bugly Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package bugly;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class BuglyPlugin implements FlutterPlugin {
  public BuglyPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
