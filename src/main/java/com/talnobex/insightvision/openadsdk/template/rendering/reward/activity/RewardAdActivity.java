/*
 * Hosts a reward ad full screen. onCreate inflates the layout, finds the container and calls
 * loadAd, which takes the ad and slot from RewardAdManager and builds a RewardTemplateRenderer
 * bound to this activity. The renderer's events arrive at interactionListener, which forwards each
 * one to the manager and keeps adShowing current for the back key. A render failure or a close
 * finishes the activity.
 */
package com.talnobex.insightvision.openadsdk.template.rendering.reward.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cj.ad.ly.R;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.common.AdError;
import com.talnobex.insightvision.openadsdk.template.rendering.reward.IRewardInteractionListener;

import core.RewardAdManager;
import core.RewardTemplateRenderer;

import java.util.Map;

public class RewardAdActivity extends Activity {
    public RewardTemplateRenderer renderer;
    public ViewGroup adContainer;
    /**
     * True from onAdShow until the reward arrives, the ad finishes, is closed or fails to render.
     * For example, a back press after onAdShow but before onRewardArrived goes to the renderer,
     * while a back press after it closes the activity.
     */
    public boolean adShowing = false;

    public final IRewardInteractionListener interactionListener = new IRewardInteractionListener() {
        @Override
        public void onAdShow(View view) {
            adShowing = true;
            RewardAdManager.getInstance().notifyAdShow();
        }

        @Override
        public void onAdRenderSuccess(View view) {
            // The rendered view is added to the container found in onCreate, which is why onCreate
            // assigns adContainer before calling loadAd.
            adContainer.addView(view);
            RewardAdManager.getInstance().notifyAdRenderSuccess();
        }

        @Override
        public void onAdRenderFail(AdError adError) {
            RewardAdManager.getInstance().notifyAdRenderFail(adError);
            adShowing = false;
            finish();
        }

        @Override
        public void onAdShake() {
            RewardAdManager.getInstance().notifyAdShake();
        }

        @Override
        public void onAdClicked(View view) {
            RewardAdManager.getInstance().notifyAdClicked();
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Map<String, String> extraInfo) {
            // Once the reward arrives, the back key closes the activity again.
            adShowing = false;
            RewardAdManager.getInstance().notifyRewardArrived(isRewardValid, rewardType, extraInfo);
        }

        @Override
        public void onAdFinished() {
            RewardAdManager.getInstance().notifyAdFinished();
            adShowing = false;
        }


        @Override
        public void onAdClosed() {
            RewardAdManager.getInstance().notifyAdClosed();
            adShowing = false;
            finish();
        }

    };


    public final void loadAd() {
        INativeAd nativeAd = RewardAdManager.getInstance().getNativeAd();
        AdSlot adSlot = RewardAdManager.getInstance().getAdSlot();
        renderer = new RewardTemplateRenderer(this, adSlot, nativeAd);
        // The listener is attached before render, so render results reach interactionListener.
        renderer.setInteractionListener(interactionListener);
        renderer.setRewardConfig(RewardAdManager.getInstance().getRewardConfig());
        renderer.render();
    }


    public final void applyFullScreenStyle() {
        // Layout-stable plus layout-fullscreen lets content extend under the status bar, which is
        // then made transparent.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanti_activity_layout_reward);
        applyFullScreenStyle();
        adContainer = findViewById(R.id.reward_ad_container);
        loadAd();
    }

    @Override
    public void onBackPressed() {
        // While the ad is showing, the renderer handles the back key instead of closing the activity
        if (adShowing) {
            renderer.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The renderer built with this activity goes with it.
        if (renderer != null) {
            renderer.destroy();
        }
        // The manager is notified on each destroy, after the renderer has been released.
        RewardAdManager.getInstance().onActivityDestroyed();
    }
}
