// Stand-in for the QQ open SDK's Tencent entry point (not served). QQ counts as installed when com.tencent.mobileqq is in
// the package manager. Installed, login and share start QQ for a result (11101 login, 10103 QQ chat, 10104 QZone) whose
// intent carries the answer a test set (none: the user cancels); onActivityResultData hands what QQ returned to the
// listener. Absent, nothing starts.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.tencent.connect.auth.QQToken;
import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
  public static final String QQ_PACKAGE = "com.tencent.mobileqq";
  public static final String KEY_ANSWER = "answer";
  public static final int REQUEST_LOGIN = 11101;
  public static final int REQUEST_QQ_SHARE = 10103;
  public static final int REQUEST_QZONE_SHARE = 10104;

  /** What QQ answers a login ({"access_token","openid","expires_in"}) and a share; null: the user cancels. */
  public static JSONObject loginAnswer;
  public static JSONObject shareAnswer;
  /** The last share handed to QQ. */
  public static Bundle lastShare;

  private static boolean permissionGranted;

  private final String appId;
  private String openId;
  private String accessToken;
  private long expiresAt;

  private Tencent(String appId) {
    this.appId = appId;
  }

  public static void setIsPermissionGranted(boolean granted) {
    permissionGranted = granted;
  }

  public static Tencent createInstance(String appId, Context context, String authority) {
    return permissionGranted ? new Tencent(appId) : null;
  }

  private static boolean installed(Context context) {
    try {
      context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public boolean isQQInstalled(Context context) {
    return installed(context);
  }

  public static boolean isSupportShareToQQ(Activity activity) {
    return installed(activity);
  }

  public static boolean isSupportPushToQZone(Activity activity) {
    return installed(activity);
  }

  /** 0 when QQ was started, -1 when it is absent. */
  public int login(Activity activity, String scope, IUiListener listener) {
    // The scope and listener are ignored here; no permission is asked for, and the answer comes
    // only through onActivityResultData.
    return start(activity, REQUEST_LOGIN, loginAnswer) ? 0 : -1;
  }

  public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
    share(activity, params, listener, REQUEST_QQ_SHARE);
  }

  public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
    share(activity, params, listener, REQUEST_QZONE_SHARE);
  }

  public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
    share(activity, params, listener, REQUEST_QZONE_SHARE);
  }

  private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
    lastShare = params;
    if (!start(activity, requestCode, shareAnswer)) listener.onError(new UiError(-6, "QQ is not installed", null));
  }

  private static boolean start(Activity activity, int requestCode, JSONObject answer) {
    if (!installed(activity)) return false;
    Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(QQ_PACKAGE);
    if (answer != null) intent.putExtra(KEY_ANSWER, answer.toString());
    activity.startActivityForResult(intent, requestCode);
    return true;
  }

  /** Hands QQ's answer (its result intent) to the listener; false when the request code isn't QQ's. */
  public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
      return false;
    }
    String answer = data == null ? null : data.getStringExtra(KEY_ANSWER);
    if (resultCode != Activity.RESULT_OK || answer == null) {
      listener.onCancel();
      return true;
    }
    try {
      listener.onComplete(new JSONObject(answer));
    } catch (JSONException e) {
      listener.onError(new UiError(-4, "bad answer", answer));
    }
    return true;
  }

  public void initSessionCache(JSONObject session) {
    openId = session.optString("openid", null);
    accessToken = session.optString("access_token", null);
    expiresAt = System.currentTimeMillis() + session.optLong("expires_in") * 1000;
  }

  public void saveSession(JSONObject session) {
    initSessionCache(session);
  }

  public boolean isSessionValid() {
    return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expiresAt;
  }

  public QQToken getQQToken() {
    return new QQToken(appId, openId, accessToken);
  }
}
