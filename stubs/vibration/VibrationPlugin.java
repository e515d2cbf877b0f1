// Stand-in for the vibration Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package vibration;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class VibrationPlugin implements FlutterPlugin {
  public VibrationPlugin() {}

  /**
   * Empty, whereas vibration registers its method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
