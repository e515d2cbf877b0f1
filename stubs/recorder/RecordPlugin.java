// Stand-in for the record_android Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package recorder;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class RecordPlugin implements FlutterPlugin {
  public RecordPlugin() {}

  /**
   * Empty, whereas record_android sets up its method channels on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
