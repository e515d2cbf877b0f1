// Stand-in for the photo_manager Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package photomanager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class PhotoManagerPlugin implements FlutterPlugin {
  public PhotoManagerPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
