// Stand-in for the Douyin OpenSDK's image content (not served): the images' content URIs.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {
  public ArrayList<String> mImagePaths;
}
