// Stand-in for the Kuaishou (Kwai) open SDK's API (not served): the Kuaishou app is absent here, so every request is
// answered with errorCode -1005 (app not available); a test may set another answer and reads the last request.
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import com.kwai.opensdk.sdk.model.base.BaseReq;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class KwaiOpenAPI implements IKwaiOpenAPI {
  public static final int APP_NOT_AVAILABLE = -1005;
  public static int answerErrorCode = APP_NOT_AVAILABLE;
  public static BaseReq lastReq;

  private final List<IKwaiAPIEventListener> listeners = new CopyOnWriteArrayList<>();
  private final String sessionId = UUID.randomUUID().toString();

  public KwaiOpenAPI(Context context) {
  }

  @Override
  public void setOpenSdkConfig(OpenSdkConfig config) {
  }

  @Override
  public void addKwaiAPIEventListerer(IKwaiAPIEventListener listener) {
    listeners.add(listener);
  }

  @Override
  public String getOpenAPISessionId() {
    return sessionId;
  }

  @Override
  public boolean sendReq(BaseReq req, Activity activity) {
    lastReq = req;
    BaseResp resp = new BaseResp();
    resp.errorCode = answerErrorCode;
    resp.transaction = req.transaction;
    for (IKwaiAPIEventListener listener : listeners) {
      listener.onRespResult(resp);
    }
    return answerErrorCode != APP_NOT_AVAILABLE;
  }
}
