// Stand-in for the tencentcloud_cos_sdk_plugin_nobeacon Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.tencent.cos.flutter.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class CosPlugin implements FlutterPlugin {
  public CosPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
