// Stand-in for the share_plus Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package shareplus;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SharePlusPlugin implements FlutterPlugin {
  public SharePlusPlugin() {}

  /**
   * Empty, whereas share_plus registers its share method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
