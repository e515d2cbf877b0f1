// Stand-in for the device_info_plus Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package deviceinfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class DeviceInfoPlusPlugin implements FlutterPlugin {
  public DeviceInfoPlusPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
