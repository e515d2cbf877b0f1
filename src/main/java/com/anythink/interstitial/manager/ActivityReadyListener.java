/*
 * Forwards the fullscreen UI's activity-ready event to the wrapper's listener. It tags the event
 * with the interstitial adapter captured at construction, so the listener knows which adapter's
 * activity became ready.
 */
package com.anythink.interstitial.manager;

import android.app.Activity;

import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;

final class ActivityReadyListener implements com.anythink.core.common.ui.fullscreen.base.callback.ActivityReadyCallback {

    final InterstitialAdapterWrapper wrapper;
    final CustomInterstitialAdapter adapter;

    public ActivityReadyListener(InterstitialAdapterWrapper wrapper, CustomInterstitialAdapter adapter) {
        this.wrapper = wrapper;
        this.adapter = adapter;
    }

    @Override
    public final void onActivityReady(Activity activity) {
        // When the wrapper has no listener, the event is dropped without error.
        if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
            InterstitialAdapterWrapper.getListener(wrapper).onActivityReady(adapter, activity);
        }
    }
}
