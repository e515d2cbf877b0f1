// Stand-in for the jni_flutter Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.github.dart_lang.jni_flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class JniFlutterPlugin implements FlutterPlugin {
  public JniFlutterPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
