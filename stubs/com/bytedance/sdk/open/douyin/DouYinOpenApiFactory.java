// Stand-in for the Douyin OpenSDK's factory (not served): keeps the settings and makes the API for an activity.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {
  private static DouYinOpenSDKConfig config;

  public static void initConfig(DouYinOpenSDKConfig sdkConfig) {
    config = sdkConfig;
  }

  public static DouYinOpenApi create(Activity activity) {
    return new DouYinOpenApi(activity);
  }
}
