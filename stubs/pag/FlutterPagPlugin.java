// Stand-in for the cf_pag Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package pag;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterPagPlugin implements FlutterPlugin {
  public FlutterPagPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
