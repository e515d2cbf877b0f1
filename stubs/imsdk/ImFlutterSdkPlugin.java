// Stand-in for the im_flutter_sdk_android Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package imsdk;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ImFlutterSdkPlugin implements FlutterPlugin {
  public ImFlutterSdkPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
