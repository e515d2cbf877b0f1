// Stand-in for the rate_my_app Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package ratemyapp;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class RateMyAppPlugin implements FlutterPlugin {
  public RateMyAppPlugin() {}

  /**
   * Empty, whereas rate_my_app registers its method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
