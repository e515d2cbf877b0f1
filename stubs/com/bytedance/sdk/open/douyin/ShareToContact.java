// Stand-in for the Douyin OpenSDK's share to contacts (not served): images or an html card.
package com.bytedance.sdk.open.douyin;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;

public class ShareToContact {
  public static class Request {
    public MediaContent mMediaContent;
    public ContactHtmlObject htmlObject;
    public String callerLocalEntry;
  }

  public static class Response extends BaseResp {
  }
}
