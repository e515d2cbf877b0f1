// Stand-in for the flutter_exit_app Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package exitapp;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ExitAppPlugin implements FlutterPlugin {
  public ExitAppPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
