// Stand-in for an APK channel reader: it reads a channel stamped into the APK when it is packaged, which this build
// doesn't do, so there is none unless a test sets one.
package channel;

import android.content.Context;

public final class ChannelReader {
  public static String channel;

  public static String getChannel(Context context) {
    return channel;
  }
}
