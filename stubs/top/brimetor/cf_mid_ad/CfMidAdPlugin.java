// Stand-in for the cf_mid_ad Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package top.brimetor.cf_mid_ad;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class CfMidAdPlugin implements FlutterPlugin {
  public CfMidAdPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
