// Stand-in for the Kuaishou (Kwai) open SDK's response listener (not served).
package com.kwai.opensdk.sdk.openapi;

import com.kwai.opensdk.sdk.model.base.BaseResp;

public interface IKwaiAPIEventListener {
  void onRespResult(BaseResp resp);
}
