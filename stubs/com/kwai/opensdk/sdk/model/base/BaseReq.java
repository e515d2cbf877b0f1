// Stand-in for the Kuaishou (Kwai) open SDK's request base (not served).
package com.kwai.opensdk.sdk.model.base;

public class BaseReq {
  public String sessionId;
  public String transaction;
}
