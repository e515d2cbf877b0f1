// Stand-in for Flutter's engine plugin registry: attaches each added plugin to the engine, and each ActivityAware one to
// the engine's activity while there is one.
package io.flutter.embedding.engine.plugins;

import android.util.Log;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PluginRegistry {
  private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final FlutterPlugin.FlutterPluginBinding binding;
  private ActivityPluginBinding activityBinding;

  public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
    this.binding = binding;
  }

  public void add(FlutterPlugin plugin) {
    if (plugins.containsKey(plugin.getClass())) {
      Log.w("FlutterEngineCxnRegstry", "Attempted to register plugin (" + plugin + ") but it was already registered.");
      return;
    }
    plugins.put(plugin.getClass(), plugin);
    plugin.onAttachedToEngine(binding);
    if (plugin instanceof ActivityAware && activityBinding != null) {
      ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
    }
  }

  public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
    return plugins.get(pluginClass);
  }

  /** Every plugin, in the order it was added. */
  public List<FlutterPlugin> all() {
    return new ArrayList<>(plugins.values());
  }

  public ActivityPluginBinding activityBinding() {
    return activityBinding;
  }

  /**
   * Unlike Flutter's registry, which detaches from any previous activity first, this leaves a
   * previous activity attached, so its ActivityAware plugins never get onDetachedFromActivity for
   * it.
   */
  public void attachToActivity(ActivityPluginBinding activity) {
    activityBinding = activity;
    for (FlutterPlugin p : all()) if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(activity);
  }

  public void detachFromActivity() {
    if (activityBinding == null) return;
    for (FlutterPlugin p : all()) if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
    activityBinding = null;
  }

  public void removeAll() {
    detachFromActivity();
    for (FlutterPlugin p : all()) p.onDetachedFromEngine(binding);
    plugins.clear();
  }
}
