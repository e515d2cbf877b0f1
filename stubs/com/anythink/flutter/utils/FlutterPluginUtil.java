// Stand-in for the AnyThink (TopOn) Flutter plugin's helper (not served): runs work on the main thread and hands out the
// activity set on it (none unless a test sets one).
package com.anythink.flutter.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class FlutterPluginUtil {
  public static Activity activity;

  /** Runs at once when called on the main thread, else posts to it. */
  public static void runOnUiThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      new Handler(Looper.getMainLooper()).post(runnable);
    }
  }

  public static Activity getActivity() {
    return activity;
  }
}
