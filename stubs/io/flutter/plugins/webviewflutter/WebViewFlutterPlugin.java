// Stand-in for the webview_flutter_android Flutter plugin (its code isn't here): registers, owns no channel, and keeps
// the instance manager where the plugin holds the web views Dart created (none here unless a test adds one).
package io.flutter.plugins.webviewflutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class WebViewFlutterPlugin implements FlutterPlugin {
  /**
   * Made at construction here; Flutter's plugin makes it on attaching.
   */
  private final InstanceManager instanceManager = new InstanceManager();

  public WebViewFlutterPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}

  public InstanceManager getInstanceManager() {
    return instanceManager;
  }
}
