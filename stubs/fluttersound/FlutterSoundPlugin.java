// Stand-in for the flutter_sound Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package fluttersound;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterSoundPlugin implements FlutterPlugin {
  public FlutterSoundPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
