/*
 * Drives a reward ad through the RewardAdManager singleton instead of a renderer held here. The
 * ad, listener, auto-close flag and request parameters all go to the manager, and showRewardAdView
 * hands the ad over and triggers the show.
 */
package com.talnobex.insightvision.openadsdk.template.rendering.reward;

import android.content.Context;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.template.rendering.BaseTemplateExpress;

import core.RewardAdManager;
import core.TemplateRenderer;

import java.util.Map;

public class RewardExpressAd extends BaseTemplateExpress<INativeAd, IRewardInteractionListener> {
    public RewardExpressAd(AdSlot adSlot, INativeAd nativeAd) {
        super(adSlot, nativeAd);
    }

    @Override
    public TemplateRenderer createTemplateRenderer(Context context, INativeAd nativeAd) {
        // Returning null keeps the inherited startRender, showAd and getAdView inert, so the
        // reward ad is displayed only through showRewardAdView.
        return null;
    }

    public void setAutoClose(boolean autoClose) {
        RewardAdManager.getInstance().setAutoClose(autoClose);
    }


    public void setInteractionListener(IRewardInteractionListener listener) {
        RewardAdManager.getInstance().setInteractionListener(listener);
    }

    public void readyToClose() {

    }

    public void showRewardAdView() {
        // The ad is handed over before show, so the manager already holds it when the reward
        // screen reads it with getNativeAd.
        RewardAdManager.getInstance().setNativeAd(mNativeAd);
        RewardAdManager.getInstance().show();
    }

    public void updateRewardParams(Map<String, String> reqParams) {
        mNativeAd.getExtraInfo().put("req_params", reqParams);
        RewardAdManager.getInstance().updateRewardParams(reqParams);
    }

    @Override
    public void destroy() {
        super.destroy();
        RewardAdManager.getInstance().destroy();
    }
}
