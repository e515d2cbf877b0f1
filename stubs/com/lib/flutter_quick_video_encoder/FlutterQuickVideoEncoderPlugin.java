// Stand-in for the flutter_quick_video_encoder_fork Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.lib.flutter_quick_video_encoder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterQuickVideoEncoderPlugin implements FlutterPlugin {
  public FlutterQuickVideoEncoderPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
