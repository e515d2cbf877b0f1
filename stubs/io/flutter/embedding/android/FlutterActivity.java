// Stand-in for Flutter's FlutterActivity: an Activity that creates a FlutterEngine, attaches it to itself, lets the
// subclass configure it (by default registering the plugins through GeneratedPluginRegistrant, found by reflection) and
// hands activity results on to the plugins. Flutter's own view and Dart code don't run here.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class FlutterActivity extends Activity implements LifecycleOwner {
  private static final String TAG = "FlutterActivity";
  private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
  private FlutterEngine flutterEngine;

  @Override
  public Lifecycle getLifecycle() {
    return lifecycle;
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    flutterEngine = new FlutterEngine(this);
    flutterEngine.getPlugins().attachToActivity(new ActivityPluginBinding(this, lifecycle));
    configureFlutterEngine(flutterEngine);
  }

  /** Registers the plugins, as Flutter does, through io.flutter.plugins.GeneratedPluginRegistrant when it exists. */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    try {
      Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
          .getDeclaredMethod("registerWith", FlutterEngine.class)
          .invoke(null, flutterEngine);
    } catch (Exception e) {
      Log.w(TAG, "Tried to automatically register plugins with FlutterEngine (" + flutterEngine
          + ") but could not find or invoke the GeneratedPluginRegistrant.");
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
  }

  @Override
  protected void onResume() {
    super.onResume();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
  }

  @Override
  protected void onPause() {
    super.onPause();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
  }

  @Override
  protected void onStop() {
    super.onStop();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    flutterEngine.destroy();
  }

  /**
   * Only activity results reach the plugins here; Flutter's FlutterActivity also hands them
   * permission results, new intents and the user-leave hint.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    flutterEngine.getPlugins().activityBinding().onActivityResult(requestCode, resultCode, data);
  }
}
