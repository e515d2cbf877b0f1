// Stand-in for the Douyin OpenSDK's response base (not served): 20000 is success.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {
  public int errorCode;
  public String errorMsg;
}
