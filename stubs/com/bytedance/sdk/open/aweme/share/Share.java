// Stand-in for the Douyin OpenSDK's post share (not served).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Share {
  public static class Request {
    public MediaContent mMediaContent;
    public String callerLocalEntry;
    public boolean shareToPublish;
  }

  public static class Response extends BaseResp {
  }
}
