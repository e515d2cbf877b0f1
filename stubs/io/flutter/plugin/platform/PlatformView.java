// Stand-in for Flutter's PlatformView: an Android view that Flutter embeds in its own view tree.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
  View getView();

  void dispose();
}
