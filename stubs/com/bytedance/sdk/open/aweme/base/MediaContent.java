// Stand-in for the Douyin OpenSDK's media content (not served).
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
  public ImageObject mMediaObject;
}
