// Stand-in for the sensors_plus Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package sensors;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SensorsPlugin implements FlutterPlugin {
  public SensorsPlugin() {}

  /**
   * Empty, whereas sensors_plus registers its sensor event channels on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
