// Stand-in for the home_widget Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package es.antonborri.home_widget;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class HomeWidgetPlugin implements FlutterPlugin {
  public HomeWidgetPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
