// Stand-in for the flutter_image_compress_common Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package imagecompress;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ImageCompressPlugin implements FlutterPlugin {
  public ImageCompressPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
