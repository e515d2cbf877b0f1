// Stand-in for the flutter_timezone Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package timezone;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterTimezonePlugin implements FlutterPlugin {
  public FlutterTimezonePlugin() {}

  /**
   * Empty, whereas flutter_timezone registers its method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
