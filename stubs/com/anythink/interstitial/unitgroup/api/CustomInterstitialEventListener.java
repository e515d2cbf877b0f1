// Stand-in for the AnyThink (TopOn) SDK's interstitial adapter events (not served).
package com.anythink.interstitial.unitgroup.api;

import com.anythink.core.api.AdError;

public interface CustomInterstitialEventListener {
  void onInterstitialAdShow();

  void onInterstitialAdClose();

  void onInterstitialAdVideoStart();

  void onInterstitialAdVideoEnd();

  void onInterstitialAdVideoError(AdError adError);

  void onInterstitialAdClick();
}
