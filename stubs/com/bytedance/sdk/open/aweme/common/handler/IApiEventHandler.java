// Stand-in for the Douyin OpenSDK's event handler (not served): told of Douyin's answer.
package com.bytedance.sdk.open.aweme.common.handler;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public interface IApiEventHandler {
  void onResp(BaseResp resp);
}
