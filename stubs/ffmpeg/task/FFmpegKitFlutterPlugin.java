// Stand-in for the ffmpeg_kit_flutter_full_gpl Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package ffmpeg.task;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FFmpegKitFlutterPlugin implements FlutterPlugin {
  public FFmpegKitFlutterPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
