// Stand-in for the e-commerce mall SDK's full-screen helper: there is no mall service here, so openMall opens nothing;
// a test reads how often it was asked.
package ad.fullscreen;

import android.app.Activity;
import io.flutter.plugin.common.MethodChannel;

public class FullScreenAdHelper {
  public static int openMallCalls;

  public void init(Activity activity, MethodChannel channel) {
  }

  public void openMall() {
    openMallCalls++;
  }
}
