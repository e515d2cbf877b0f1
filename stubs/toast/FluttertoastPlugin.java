// Stand-in for the fluttertoast Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package toast;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FluttertoastPlugin implements FlutterPlugin {
  public FluttertoastPlugin() {}

  /**
   * Empty, whereas fluttertoast registers its toast method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
