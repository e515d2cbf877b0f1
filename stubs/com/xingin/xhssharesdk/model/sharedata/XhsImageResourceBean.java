// Stand-in for the RedBook share SDK's image resource (not served): one image of a note, by URL or path.
package com.xingin.xhssharesdk.model.sharedata;

public class XhsImageResourceBean {
  public final String url;

  private XhsImageResourceBean(String url) {
    this.url = url;
  }

  public static XhsImageResourceBean fromUrl(String url) {
    return new XhsImageResourceBean(url);
  }
}
