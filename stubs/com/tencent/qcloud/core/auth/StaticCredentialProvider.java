// Stand-in for Tencent Cloud's fixed credential provider (see com.tencent.cos.xml.CIService).
package com.tencent.qcloud.core.auth;

public class StaticCredentialProvider {
  public StaticCredentialProvider(SessionQCloudCredentials credentials) {}
}
