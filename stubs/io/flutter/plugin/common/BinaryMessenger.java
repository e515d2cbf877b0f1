// Stand-in for Flutter's BinaryMessenger. Flutter's engine and Dart code can't run here, so the messenger carries
// calls in-process, without a codec: the platform side is the handlers that plugins set on MethodChannel and
// EventChannel; the Dart side is the DartSide that a test or the console sets (one for the process, so that it can be
// set before the app starts its engine). A call from Dart reaches the handler set on that channel name and its reply
// goes back; a call a plugin makes goes to the DartSide.
package io.flutter.plugin.common;

import android.util.Log;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
  /** What the Dart side does with what the plugins send it. */
  public interface DartSide {
    void onMethodCall(String channel, MethodCall call, MethodChannel.Result result);

    default void onEvent(String channel, Object event) {}

    default void onEventError(String channel, String code, String message, Object details) {}

    default void onEndOfStream(String channel) {}
  }

  private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
  private final Map<String, EventChannel.StreamHandler> streams = new ConcurrentHashMap<>();
  private static volatile DartSide dart;

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, handler);
  }

  void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    if (handler == null) streams.remove(channel);
    else streams.put(channel, handler);
  }

  /** A call a plugin makes to Dart; with no Dart side it is not implemented, as when Dart set no handler. */
  void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
    DartSide side = dart;
    MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
      @Override public void success(Object r) {}
      @Override public void error(String c, String m, Object d) {}
      @Override public void notImplemented() {}
    };
    if (side == null) reply.notImplemented();
    else side.onMethodCall(channel, call, reply);
  }

  // ---- the Dart side's part ----

  public static void setDartSide(DartSide side) {
    dart = side;
  }

  /**
   * Calls method on channel as Dart does. Returns false when no handler is set on that channel. A handler that throws
   * answers error, as Flutter's channel does.
   */
  public boolean callPlatform(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) return false;
    try {
      handler.onMethodCall(new MethodCall(method, arguments), result);
    } catch (RuntimeException e) {
      Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
      result.error("error", e.getMessage(), Log.getStackTraceString(e));
    }
    return true;
  }

  /** Starts listening to an event channel as Dart does; false when no stream handler is set on it. */
  public boolean listen(String channel, Object arguments) {
    EventChannel.StreamHandler handler = streams.get(channel);
    if (handler == null) return false;
    // Unlike Flutter's EventChannel, an active stream is not cancelled before a new listen, an
    // exception from onListen is not turned into an error reply, and this sink keeps forwarding
    // after endOfStream or a cancel.
    handler.onListen(arguments, new EventChannel.EventSink() {
      @Override public void success(Object event) {
        DartSide side = dart;
        if (side != null) side.onEvent(channel, event);
      }

      @Override public void error(String code, String message, Object details) {
        DartSide side = dart;
        if (side != null) side.onEventError(channel, code, message, details);
      }

      @Override public void endOfStream() {
        DartSide side = dart;
        if (side != null) side.onEndOfStream(channel);
      }
    });
    return true;
  }

  public boolean cancel(String channel, Object arguments) {
    EventChannel.StreamHandler handler = streams.get(channel);
    if (handler == null) return false;
    // Calls onCancel even when no stream is active; Flutter's EventChannel then answers an error
    // instead of calling it.
    handler.onCancel(arguments);
    return true;
  }

  /** The channel names that have a method handler, sorted. */
  public TreeSet<String> methodChannels() {
    return new TreeSet<>(handlers.keySet());
  }
}
