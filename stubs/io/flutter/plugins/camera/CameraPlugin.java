// Stand-in for the camera_android Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package io.flutter.plugins.camera;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class CameraPlugin implements FlutterPlugin {
  public CameraPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
