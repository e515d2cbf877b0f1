// Stand-in for the audioplayers_android Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package xyz.luan.audioplayers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AudioplayersPlugin implements FlutterPlugin {
  public AudioplayersPlugin() {}

  /**
   * Empty, whereas audioplayers_android registers its method channels on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
