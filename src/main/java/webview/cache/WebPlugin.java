/*
 * Routes calls on one Dart channel to WebViewAssetCache's static methods and replies at once. The
 * engine captured on attach is passed to attachWebViewClient so it can find a web view by instance
 * id. The engine is cleared on detach.
 */
package webview.cache;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * Channel cf_web: hands the Dart side's calls to {@link WebViewAssetCache}, with this engine's web views.
 */
public final class WebPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private FlutterEngine engine;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // Kept for attachWebViewClient, which needs this engine to reach its web views.
        engine = binding.getFlutterEngine();
        channel = new MethodChannel(binding.getBinaryMessenger(), "cf_web");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        engine = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "registerCachedFiles":
                // The arguments must be a list themselves; any other type throws
                // ClassCastException here.
                WebViewAssetCache.registerCachedFiles((List<?>) call.arguments);
                result.success(null);
                break;
            case "removeCachedFiles":
                WebViewAssetCache.removeCachedFiles((List<?>) call.arguments);
                result.success(null);
                break;
            case "setScheme":
                // Either argument is null when Dart omits it, and is passed on as null.
                WebViewAssetCache.setScheme(call.argument("scheme"), call.argument("hostname"));
                result.success(null);
                break;
            case "attachWebViewClient":
                // Read as Number because Dart ints arrive as Integer or Long.
                Number instanceId = call.argument("instanceId");
                // A missing id replies false without calling the cache.
                result.success(instanceId != null && WebViewAssetCache.attachWebViewClient(engine, instanceId.longValue()));
                break;
            default:
                result.notImplemented();
        }
    }
}
