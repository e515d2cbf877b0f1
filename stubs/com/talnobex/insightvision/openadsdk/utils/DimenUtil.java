// Stand-in for the insightvision ad SDK's dimension helper (not served).
package com.talnobex.insightvision.openadsdk.utils;

import android.content.Context;

public class DimenUtil {
  public static int dp2px(Context context, int dp) {
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }
}
