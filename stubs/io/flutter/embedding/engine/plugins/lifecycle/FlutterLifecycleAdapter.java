// Stand-in for Flutter's flutter_plugin_android_lifecycle adapter: the Lifecycle of a plugin's activity.
package io.flutter.embedding.engine.plugins.lifecycle;

import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public final class FlutterLifecycleAdapter {
  private FlutterLifecycleAdapter() {}

  public static Lifecycle getActivityLifecycle(ActivityPluginBinding binding) {
    return ((HiddenLifecycleReference) binding.getLifecycle()).getLifecycle();
  }
}
