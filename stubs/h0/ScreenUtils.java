// Stand-in for the insightvision ad SDK's screen helper (not served): the screen's size in pixels.
package h0;

import android.content.Context;

public class ScreenUtils {
  public static int getWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }
}
