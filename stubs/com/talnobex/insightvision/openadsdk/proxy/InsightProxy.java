// Stand-in for the insightvision ad SDK's host proxy (not served): the SDK is never initialised here, so it has no
// application and no user agent of its own, and its image loader fetches nothing: each load fails.
package com.talnobex.insightvision.openadsdk.proxy;

import android.app.Application;
import android.content.res.Resources;
import com.talnobex.insightvision.openadsdk.image.IImageCallBack;
import com.talnobex.insightvision.openadsdk.image.util.ImageConfig;

public class InsightProxy {
  private static final InsightProxy INSTANCE = new InsightProxy();
  private final ImageLoader imageLoader = new ImageLoader();

  public static InsightProxy getInstance() {
    return INSTANCE;
  }

  public static Application getApplication() {
    return null;
  }

  public static String getUserAgent() {
    return null;
  }

  /** A tablet: the screen's smaller side is 600 dp or more. */
  public static boolean isPad() {
    return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
  }

  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  public static class ImageLoader {
    public void load(ImageConfig config, IImageCallBack callBack) {
      callBack.onFailure("no image is fetched here: " + config.url);
    }
  }
}
