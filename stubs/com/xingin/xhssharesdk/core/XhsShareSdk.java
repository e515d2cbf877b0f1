// Stand-in for the RedBook share SDK (not served): registration needs a non-blank app key; a shared note is recorded and
// answered through the share callback with the outcome a test set (by default the user cancels), or an error when
// RedBook is absent.
package com.xingin.xhssharesdk.core;

import android.app.Activity;
import android.content.Context;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import java.util.UUID;

public class XhsShareSdk {
  public static final int ERROR_NO_APP_KEY = -1;
  public static final int ERROR_NOT_INSTALLED = -2;
  public static final int ERROR_CANCELLED = -3;

  /** What RedBook answers a note share: true shared, false the user cancels. */
  public static boolean answerSuccess;
  /** The last note shared. */
  public static XhsNote lastNote;

  private static XhsShareCallback shareCallback;

  public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config,
      XhsShareRegisterCallback callback) {
    if (appKey == null || appKey.trim().isEmpty()) {
      callback.onError(ERROR_NO_APP_KEY, "app key is empty", null);
    } else {
      callback.onSuccess();
    }
  }

  public static void setShareCallback(XhsShareCallback callback) {
    shareCallback = callback;
  }

  public static void shareNote(Activity activity, XhsNote note) {
    lastNote = note;
    XhsShareCallback callback = shareCallback;
    if (callback == null) return;
    String session = UUID.randomUUID().toString();
    if (!XhsShareSdkTools.isXhsInstalled(activity)) {
      callback.onError(session, ERROR_NOT_INSTALLED, "RedBook is not installed", null);
    } else if (answerSuccess) {
      callback.onSuccess(session);
    } else {
      callback.onError(session, ERROR_CANCELLED, "cancelled", null);
    }
  }
}
