// Stand-in for the connectivity_plus Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package connectivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ConnectivityPlugin implements FlutterPlugin {
  public ConnectivityPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
