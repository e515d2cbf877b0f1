// Stand-in for the Kuaishou (Kwai) open SDK's single-picture publish request (not served).
package com.kwai.opensdk.sdk.model.postshare;

import com.kwai.opensdk.sdk.model.base.BaseReq;

public class SinglePicturePublish {
  public static class Req extends BaseReq {
    public String[] platformArray;
    public PostShareMediaInfo mediaInfo;

    public void setPlatformArray(String[] platformArray) {
      this.platformArray = platformArray;
    }
  }
}
