// Stand-in for Tencent COS's service configuration (see CIService).
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
  public static class Builder {
    public Builder setRegion(String region) {
      return this;
    }

    public Builder isHttps(boolean https) {
      return this;
    }

    public CosXmlServiceConfig builder() {
      return new CosXmlServiceConfig();
    }
  }
}
