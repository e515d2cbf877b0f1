// Stand-in for Kuaishou's APK channel reader (TurboHelper): this build stamps no channel into the APK, so there is
// none unless a test sets one.
package com.kwai.monitor.payload;

import android.content.Context;

public final class TurboHelper {
  public static String channel;

  public static String getChannel(Context context) {
    return channel;
  }
}
