// Stand-in for the mmkv_android Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.tencent.mmkv;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class MMKVPlugin implements FlutterPlugin {
  public MMKVPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
