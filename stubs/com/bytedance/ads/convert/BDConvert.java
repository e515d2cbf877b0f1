// Stand-in for the Juliang (Ocean Engine) conversion SDK (not served): no conversion server is reached; it records each
// call with what it was given and whether it ran on the main thread, and prints it (the console shows it); tests read
// `calls`.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import com.bytedance.ads.convert.config.BDConvertConfig;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BDConvert {
  public static final List<String> calls = new CopyOnWriteArrayList<>();

  public static void init(Application app, BDConvertConfig config) {
    record("init(" + name(app) + ", " + config + ")");
  }

  public static void init(Application app, BDConvertConfig config, Activity activity) {
    record("init(" + name(app) + ", " + config + ", " + name(activity) + ")");
  }

  public static void sendLaunchEvent(Application app) {
    record("sendLaunchEvent(" + name(app) + ")");
  }

  private static String name(Object o) {
    return o == null ? "null" : o.getClass().getSimpleName();
  }

  private static void record(String call) {
    String entry = call + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " on " + Thread.currentThread().getName());
    calls.add(entry);
    System.out.println("BDConvert." + entry);
  }
}
