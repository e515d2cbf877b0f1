// Stand-in for the insightvision ad SDK's image request (not served): the address of the image to load.
package com.talnobex.insightvision.openadsdk.image.util;

import android.content.Context;

public class ImageConfig {
  public final String url;

  ImageConfig(String url) {
    this.url = url;
  }

  public static class Builder {
    private String url;

    public Builder(Context context) {}

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public ImageConfig build() {
      return new ImageConfig(url);
    }
  }
}
