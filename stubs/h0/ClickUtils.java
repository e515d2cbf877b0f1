// Stand-in for the insightvision ad SDK's click helper (not served): a click within 500 ms of the last one is fast.
package h0;

import android.os.SystemClock;

public class ClickUtils {
  private static long lastClick = -1;

  public static boolean isFastClick() {
    long now = SystemClock.elapsedRealtime();
    boolean fast = lastClick >= 0 && now - lastClick < 500;
    lastClick = now;
    return fast;
  }
}
