// Stand-in for what the insightvision ad SDK's full-screen ad managers share (not served): they keep the ad and the
// app's listener and relay their screen's events to that listener. The screens are not started here (no ad is loaded
// and they are not declared), so a show tells the listener that the ad could not be rendered; there is no ad slot.
package core;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;
import com.talnobex.insightvision.openadsdk.common.AdError;

public abstract class ScreenAdManager<L extends ITemplateInteractionListener> {
  INativeAd nativeAd;
  L listener;

  public void setNativeAd(INativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  public INativeAd getNativeAd() {
    return nativeAd;
  }

  public AdSlot getAdSlot() {
    return null;
  }

  public void setInteractionListener(L listener) {
    this.listener = listener;
  }

  public void show() {
    notifyAdRenderFail(new AdError());
  }

  public void notifyAdShow() {
    if (listener != null) listener.onAdShow(null);
  }

  public void notifyAdRenderSuccess() {
    if (listener != null) listener.onAdRenderSuccess(null);
  }

  public void notifyAdRenderFail(AdError adError) {
    if (listener != null) listener.onAdRenderFail(adError);
  }

  public void notifyAdShake() {
    if (listener != null) listener.onAdShake();
  }

  public void notifyAdClicked() {
    if (listener != null) listener.onAdClicked(null);
  }

  public void notifyAdFinished() {
    if (listener != null) listener.onAdFinished();
  }

  public void notifyAdClosed() {
    if (listener != null) listener.onAdClosed();
  }

  public void onActivityDestroyed() {}
}
