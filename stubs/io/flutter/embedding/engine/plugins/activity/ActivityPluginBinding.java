// Stand-in for Flutter's ActivityPluginBinding: the activity, its lifecycle, and the activity results that the
// activity hands on to the plugins that asked for them.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import androidx.lifecycle.Lifecycle;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.PluginRegistry;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityPluginBinding {
  private final Activity activity;
  private final HiddenLifecycleReference lifecycle;
  private final CopyOnWriteArrayList<PluginRegistry.ActivityResultListener> results = new CopyOnWriteArrayList<>();

  public ActivityPluginBinding(Activity activity, Lifecycle lifecycle) {
    this.activity = activity;
    this.lifecycle = new HiddenLifecycleReference(lifecycle);
  }

  public Activity getActivity() {
    return activity;
  }

  /** As in Flutter, an opaque reference; FlutterLifecycleAdapter gets the Lifecycle out of it. */
  public Object getLifecycle() {
    return lifecycle;
  }

  public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
    results.add(listener);
  }

  public void removeActivityResultListener(PluginRegistry.ActivityResultListener listener) {
    results.remove(listener);
  }

  /** True when a listener handled the result. */
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    boolean handled = false;
    for (PluginRegistry.ActivityResultListener l : results) handled = l.onActivityResult(requestCode, resultCode, data) || handled;
    return handled;
  }
}
