// Stand-in for the insightvision ad SDK's entry point (not served): the SDK is never initialised here, so it holds no
// context.
package com.talnobex.insightvision.openadsdk.api;

import android.content.Context;

public class FanTiAdSdk {
  public static Context getContext() {
    return null;
  }
}
