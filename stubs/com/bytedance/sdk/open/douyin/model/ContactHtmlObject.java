// Stand-in for the Douyin OpenSDK's html card for contacts (not served).
package com.bytedance.sdk.open.douyin.model;

public class ContactHtmlObject {
  public String html;
  public String discription;
  public String title;

  public void setHtml(String html) {
    this.html = html;
  }

  public void setDiscription(String discription) {
    this.discription = discription;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
