// Stand-in for the video_thumbnail Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package videothumbnail;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class VideoThumbnailPlugin implements FlutterPlugin {
  public VideoThumbnailPlugin() {}

  /**
   * Empty, whereas video_thumbnail registers its method channel on attach.
   */
  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
