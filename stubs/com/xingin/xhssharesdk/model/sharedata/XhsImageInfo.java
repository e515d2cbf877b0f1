// Stand-in for the RedBook share SDK's image list of a note (not served).
package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

public class XhsImageInfo {
  public final List<XhsImageResourceBean> images;

  public XhsImageInfo(List<XhsImageResourceBean> images) {
    this.images = images;
  }
}
