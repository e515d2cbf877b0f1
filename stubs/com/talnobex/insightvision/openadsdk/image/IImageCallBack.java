// Stand-in for the insightvision ad SDK's image load callback (not served).
package com.talnobex.insightvision.openadsdk.image;

import android.graphics.Bitmap;

public interface IImageCallBack {
  void onSuccess(Bitmap bitmap);

  void onFailure(String msg);
}
