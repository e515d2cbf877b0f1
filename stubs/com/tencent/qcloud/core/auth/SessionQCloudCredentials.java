// Stand-in for Tencent Cloud's temporary credentials (see com.tencent.cos.xml.CIService).
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials {
  public SessionQCloudCredentials(String secretId, String secretKey, String token, long startTime, long expiredTime) {}
}
