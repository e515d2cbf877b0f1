// Stand-in for the AnyThink (TopOn) SDK's interstitial show callback (not served).
package com.anythink.interstitial.manager;

import com.anythink.core.api.AdError;

public interface ShowCallback {
  void onShow();

  void onClose();

  void onVideoError(AdError adError);
}
