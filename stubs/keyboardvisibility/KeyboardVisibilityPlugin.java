// Stand-in for the flutter_keyboard_visibility Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package keyboardvisibility;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class KeyboardVisibilityPlugin implements FlutterPlugin {
  public KeyboardVisibilityPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
