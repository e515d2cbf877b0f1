// Stand-in for Douyin's (ByteDance Hume) APK channel reader: this build stamps no channel into the APK, so there is
// none unless a test sets one.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {
  public static String channel;

  public static String getChannel(Context context) {
    return channel;
  }
}
