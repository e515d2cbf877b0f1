// Stand-in for the insightvision ad SDK's network helper (not served): asks the connectivity service through the SDK's
// application, which it has only once initialised (never here: then no network).
package h0;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.talnobex.insightvision.openadsdk.proxy.InsightProxy;

public class NetworkUtils {
  public static boolean isAvailable() {
    return capabilities() != null;
  }

  public static boolean isWifi() {
    NetworkCapabilities capabilities = capabilities();
    return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
  }

  private static NetworkCapabilities capabilities() {
    Application application = InsightProxy.getApplication();
    if (application == null) return null;
    ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager.getNetworkCapabilities(manager.getActiveNetwork());
  }
}
