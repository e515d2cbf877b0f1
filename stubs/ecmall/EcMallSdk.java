// Stand-in for the e-commerce mall SDK: there is no mall service here, so it never becomes initialised; a test may set
// initialized.
package ecmall;

import android.app.Activity;

public final class EcMallSdk {
  public static boolean initialized;

  public static void attach(Activity activity) {
  }

  public static void initialize() {
  }

  public static boolean isInitialized() {
    return initialized;
  }
}
