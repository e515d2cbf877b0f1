// Stand-in for a vendor auto-start settings library: it opens a phone maker's own auto-start screen, and this host has
// none, so nothing opens and the answer is false.
package permissions;

import android.content.Context;

public final class AutoStartHelper {
  public static boolean openAutoStartSettings(Context context, boolean open, boolean newTask) {
    return false;
  }
}
