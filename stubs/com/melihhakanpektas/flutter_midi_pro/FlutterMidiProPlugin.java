// Stand-in for the cf_midi_pro Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.melihhakanpektas.flutter_midi_pro;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterMidiProPlugin implements FlutterPlugin {
  public FlutterMidiProPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
