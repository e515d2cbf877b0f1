// Stand-in for the AnyThink (TopOn) SDK's interstitial adapter wrapper (not served): its loading side, which would set
// the listener, is absent, so no listener is set and the events of ActivityReadyListener and ActivityShowListener are
// dropped.
package com.anythink.interstitial.manager;

import android.app.Activity;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;

public class InterstitialAdapterWrapper {
  EventListener listener;

  static EventListener getListener(InterstitialAdapterWrapper wrapper) {
    return wrapper.listener;
  }

  /** The wrapper's listener: the adapter's events, each with the adapter it came from. */
  public interface EventListener {
    void onActivityReady(CustomInterstitialAdapter adapter, Activity activity);

    void onAdClose(CustomInterstitialAdapter adapter);

    void onAdVideoStart(CustomInterstitialAdapter adapter);

    void onAdVideoEnd(CustomInterstitialAdapter adapter);

    void onAdVideoError(CustomInterstitialAdapter adapter, AdError adError);

    void onAdClick(CustomInterstitialAdapter adapter);
  }
}
