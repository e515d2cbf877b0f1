// Stand-in for webview_flutter_android's WebViewFlutterAndroidExternalApi: finds a web view Dart created, by identifier.
package io.flutter.plugins.webviewflutter;

import android.webkit.WebView;
import io.flutter.embedding.engine.FlutterEngine;

public class WebViewFlutterAndroidExternalApi {
  /** The WebView under identifier in the engine's webview_flutter plugin; null when there is none. */
  public static WebView getWebView(FlutterEngine engine, long identifier) {
    WebViewFlutterPlugin plugin = (WebViewFlutterPlugin) engine.getPlugins().get(WebViewFlutterPlugin.class);
    if (plugin == null) return null;
    Object instance = plugin.getInstanceManager().getInstance(identifier);
    return instance instanceof WebView ? (WebView) instance : null;
  }
}
