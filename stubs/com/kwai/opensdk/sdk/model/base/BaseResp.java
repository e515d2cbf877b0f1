// Stand-in for the Kuaishou (Kwai) open SDK's response (not served).
package com.kwai.opensdk.sdk.model.base;

public class BaseResp {
  public int errorCode;
  public String transaction;

  @Override
  public String toString() {
    return "BaseResp{errorCode=" + errorCode + ", transaction=" + transaction + "}";
  }
}
