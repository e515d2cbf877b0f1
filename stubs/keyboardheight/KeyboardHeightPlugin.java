// Stand-in for the keyboard_height_plugin Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package keyboardheight;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class KeyboardHeightPlugin implements FlutterPlugin {
  public KeyboardHeightPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
