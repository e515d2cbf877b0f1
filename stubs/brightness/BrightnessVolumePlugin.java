// Stand-in for the brightness_volume Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package brightness;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class BrightnessVolumePlugin implements FlutterPlugin {
  public BrightnessVolumePlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
