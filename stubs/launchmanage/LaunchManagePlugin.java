// Stand-in for the cf_launch_manage Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package launchmanage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class LaunchManagePlugin implements FlutterPlugin {
  public LaunchManagePlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
