// Stand-in for the image_gallery_saver_plus Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package gallerysaver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ImageGallerySaverPlusPlugin implements FlutterPlugin {
  public ImageGallerySaverPlusPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
