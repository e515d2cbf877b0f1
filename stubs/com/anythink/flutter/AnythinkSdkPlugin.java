// Stand-in for the AnyThink (TopOn) Flutter plugin's main class (not served): it owns the plugin's channel
// `anythink_sdk`, logs each call and answers it with null (no ad network is reached here), then hands the method name
// to the post handler set on ATAdInitManger.
package com.anythink.flutter;

import android.util.Log;
import com.anythink.flutter.init.ATAdInitManger;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

public class AnythinkSdkPlugin implements FlutterPlugin, ActivityAware {
  private MethodChannel channel;

  public AnythinkSdkPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "anythink_sdk");
    channel.setMethodCallHandler((call, result) -> {
      Log.i("AnythinkSdkPlugin", call.method + " " + call.arguments);
      result.success(null);
      ATAdInitManger.PostMethodCallHandler handler = ATAdInitManger.getInstance().getPostMethodCallHandler();
      if (handler != null) handler.postMethodCall(call.method);
    });
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {}

  @Override
  public void onDetachedFromActivityForConfigChanges() {}

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {}

  @Override
  public void onDetachedFromActivity() {}
}
