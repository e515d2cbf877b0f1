// Stand-in for the QQ open SDK's QQToken (not served): the signed-in session, handed to UnionInfo.
package com.tencent.connect.auth;

public class QQToken {
  private final String appId;
  private final String openId;
  private final String accessToken;

  public QQToken(String appId, String openId, String accessToken) {
    this.appId = appId;
    this.openId = openId;
    this.accessToken = accessToken;
  }
}
