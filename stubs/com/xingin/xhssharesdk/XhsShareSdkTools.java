// Stand-in for the RedBook (Xiaohongshu) share SDK's tools (not served): RedBook counts as installed when com.xingin.xhs is
// in the package manager.
package com.xingin.xhssharesdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class XhsShareSdkTools {
  public static final String XHS_PACKAGE = "com.xingin.xhs";
  public static final int NOT_INSTALLED = 1;

  public static boolean isXhsInstalled(Context context) {
    try {
      context.getPackageManager().getPackageInfo(XHS_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Whether notes can be shared: code 0 when RedBook is installed. */
  public static SupportResult isSupportShareNote(Context context) {
    return new SupportResult(isXhsInstalled(context) ? 0 : NOT_INSTALLED);
  }

  public static class SupportResult {
    private final int checkResultCode;

    SupportResult(int checkResultCode) {
      this.checkResultCode = checkResultCode;
    }

    public int getCheckResultCode() {
      return checkResultCode;
    }
  }
}
