// Stand-in for the image_editor_common Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package imageeditor;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ImageEditorPlugin implements FlutterPlugin {
  public ImageEditorPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
