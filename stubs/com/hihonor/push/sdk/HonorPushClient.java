// Stand-in for the Honor push SDK's client (not served; its push service runs only on Honor phones). Without the
// service it isn't supported and gives no token; a test may set `supported` and the `token` the service hands out.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
  public static boolean supported = false;
  public static String token;
  private static final HonorPushClient INSTANCE = new HonorPushClient();

  public static HonorPushClient getInstance() {
    return INSTANCE;
  }

  public boolean checkSupportHonorPush(Context context) {
    return supported;
  }

  public void init(Context context, boolean autoInitEnabled) {}

  public void getPushToken(HonorPushCallback<String> callback) {
    if (supported && token != null) callback.onSuccess(token);
    else callback.onFailure(-1, "Honor push service not available");
  }
}
