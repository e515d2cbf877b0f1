// Stand-in for the insightvision ad SDK's logger (not served): Android's log.
package h0;

import android.util.Log;

public class Logger {
  public static void debug(String tag, String msg) {
    Log.d(tag, msg);
  }
}
