// Stand-in for the sqflite_android Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package sqflite;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SqflitePlugin implements FlutterPlugin {
  public SqflitePlugin() {}

  /**
   * Empty, whereas sqflite registers its database method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
