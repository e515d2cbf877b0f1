/*
 * Bridges the container's activity-show event to an interstitial adapter. Once the activity and
 * view group exist, it reports readiness and asks the adapter to render into them. The adapter
 * gets an event listener that relays its show, close, video and click events. Each event goes to
 * the wrapper's listener when one is set. Show, close and video error also reach the optional
 * ShowCallback. Close and video error both clear the adapter against the showing activity before
 * notifying that callback.
 */
package com.anythink.interstitial.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;

final class ActivityShowListener implements com.anythink.core.common.ui.container.base.callback.ActivityShowCallback {

    final InterstitialAdapterWrapper wrapper;
    final CustomInterstitialAdapter adapter;
    final ShowCallback callback;

    public ActivityShowListener(InterstitialAdapterWrapper wrapper, CustomInterstitialAdapter adapter, ShowCallback callback) {
        this.wrapper = wrapper;
        this.adapter = adapter;
        this.callback = callback;
    }

    @Override
    public final void onActivityShow(Activity activity, ViewGroup viewGroup) {
        // Readiness is reported before internalShow, so the listener sees the activity before any
        // event the adapter raises while showing.
        if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
            InterstitialAdapterWrapper.getListener(wrapper).onActivityReady(adapter, activity);
        }
        adapter.internalShow(activity, viewGroup, new CustomInterstitialEventListener() {
            @Override
            public final void onInterstitialAdShow() {
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public final void onInterstitialAdClose() {
                if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
                    InterstitialAdapterWrapper.getListener(wrapper).onAdClose(adapter);
                }
                // Cleanup runs after the wrapper's listener hears the close but before the
                // ShowCallback, so that callback always sees an already-cleared adapter.
                adapter.clear(activity);
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public final void onInterstitialAdVideoStart() {
                if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
                    InterstitialAdapterWrapper.getListener(wrapper).onAdVideoStart(adapter);
                }
            }

            @Override
            public final void onInterstitialAdVideoEnd() {
                if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
                    InterstitialAdapterWrapper.getListener(wrapper).onAdVideoEnd(adapter);
                }
            }

            @Override
            public final void onInterstitialAdVideoError(AdError adError) {
                if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
                    InterstitialAdapterWrapper.getListener(wrapper).onAdVideoError(adapter, adError);
                }
                // A video error ends the show like a close does, so the adapter is cleared in the
                // same order before onVideoError runs.
                adapter.clear(activity);
                if (callback != null) {
                    callback.onVideoError(adError);
                }
            }

            @Override
            public final void onInterstitialAdClick() {
                if (InterstitialAdapterWrapper.getListener(wrapper) != null) {
                    InterstitialAdapterWrapper.getListener(wrapper).onAdClick(adapter);
                }
            }
        });
    }
}
