// Stand-in for the insightvision ad SDK's app helper (not served): opens an installed app by its package name.
package h0;

import android.content.Context;
import android.content.Intent;

public class AppUtils {
  public static void launchApp(Context context, String packageName) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
    if (intent != null) {
      context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
  }
}
