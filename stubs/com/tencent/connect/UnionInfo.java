// Stand-in for the QQ open SDK's UnionInfo (not served): asks QQ's server for the union id, which can't be reached
// here, so the listener gets onError; a test may set the server's answer.
package com.tencent.connect;

import android.content.Context;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import org.json.JSONObject;

public class UnionInfo {
  /** The server's answer ({"openid","unionid"}); null: the server can't be reached. */
  public static JSONObject answer;

  private final QQToken token;

  public UnionInfo(Context context, QQToken token) {
    this.token = token;
  }

  public void getUnionId(IUiListener listener) {
    if (token == null || answer == null) {
      listener.onError(new UiError(-1, "network unreachable", null));
    } else {
      listener.onComplete(answer);
    }
  }
}
