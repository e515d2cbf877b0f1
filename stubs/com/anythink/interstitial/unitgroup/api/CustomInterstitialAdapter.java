// Stand-in for the AnyThink (TopOn) SDK's interstitial adapter base (not served): an ad network's adapter shows its ad
// in the given activity and container and clears it after; none is built here.
package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class CustomInterstitialAdapter {
  public abstract void internalShow(Activity activity, ViewGroup container, CustomInterstitialEventListener listener);

  public abstract void clear(Activity activity);
}
