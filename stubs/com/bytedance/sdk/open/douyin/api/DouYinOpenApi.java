// Stand-in for the Douyin OpenSDK's API (not served). Douyin counts as installed when com.ss.android.ugc.aweme is in the
// package manager. Absent, shares return false; installed, a share is recorded and Douyin's answer (the errorCode a test
// set, by default -2, cancelled) is sent to the request's callerLocalEntry activity, whose handleIntent turns it into a
// response.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public class DouYinOpenApi {
  public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
  private static final String KEY_TYPE = "douyin.type";
  private static final String KEY_CODE = "douyin.errorCode";
  private static final String KEY_MSG = "douyin.errorMsg";

  /** What Douyin answers a share: 20000 shared, -2 cancelled. */
  public static int answerErrorCode = -2;
  /** The last request handed to Douyin. */
  public static Object lastRequest;

  private final Activity activity;

  public DouYinOpenApi(Activity activity) {
    this.activity = activity;
  }

  private boolean installed() {
    try {
      activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public boolean isAppSupportShareToContacts() {
    return installed();
  }

  public boolean isAppSupportShareToPublish() {
    return installed();
  }

  public boolean shareToContacts(ShareToContact.Request request) {
    return send(request, "contact", request.callerLocalEntry);
  }

  public boolean share(Share.Request request) {
    return send(request, "share", request.callerLocalEntry);
  }

  private boolean send(Object request, String type, String entry) {
    if (!installed()) return false;
    lastRequest = request;
    activity.startActivity(new Intent().setClassName(activity.getPackageName(), entry)
        .putExtra(KEY_TYPE, type).putExtra(KEY_CODE, answerErrorCode).putExtra(KEY_MSG, answerErrorCode == 20000 ? "" : "cancelled"));
    return true;
  }

  /** Turns Douyin's answer in the intent into a response for the handler; false when the intent holds none. */
  public boolean handleIntent(Intent intent, IApiEventHandler handler) {
    String type = intent == null ? null : intent.getStringExtra(KEY_TYPE);
    if (type == null) return false;
    BaseResp resp = "share".equals(type) ? new Share.Response() : new ShareToContact.Response();
    resp.errorCode = intent.getIntExtra(KEY_CODE, -2);
    resp.errorMsg = intent.getStringExtra(KEY_MSG);
    handler.onResp(resp);
    return true;
  }
}
