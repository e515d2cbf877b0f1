// Stand-in for webview_flutter_android's instance manager: the objects Dart created, by identifier.
package io.flutter.plugins.webviewflutter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceManager {
  /** The instances by identifier; a test adds a WebView here. */
  public final Map<Long, Object> instances = new ConcurrentHashMap<>();

  public Object getInstance(long identifier) {
    return instances.get(identifier);
  }
}
