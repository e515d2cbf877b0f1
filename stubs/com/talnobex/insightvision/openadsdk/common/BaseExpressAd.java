// Stand-in for the insightvision ad SDK's express ad base (not served): the slot, the ad and its listener, and what an
// express ad does.
package com.talnobex.insightvision.openadsdk.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.talnobex.insightvision.openadsdk.api.AdSlot;

public abstract class BaseExpressAd<T, L> {
  public final AdSlot mAdSlot;
  public final T mNativeAd;
  public L listener;

  public BaseExpressAd(AdSlot adSlot, T nativeAd) {
    mAdSlot = adSlot;
    mNativeAd = nativeAd;
  }

  public abstract void startRender();

  public abstract void showAd(ViewGroup container, Context context);

  public abstract View getAdView(Context context);

  public abstract void destroy();
}
