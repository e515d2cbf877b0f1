// Stand-in for the wakelock_plus Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package wakelock;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class WakelockPlusPlugin implements FlutterPlugin {
  public WakelockPlusPlugin() {}

  /**
   * Empty, whereas wakelock_plus sets up its platform messaging on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
