/*
 * Hosts a table-screen ad full screen. onCreate inflates the layout, finds the container and makes
 * the window draw under a transparent status bar. loadAd then takes the ad and slot from
 * TableScreenAdManager and renders through a TableScreenTemplateRenderer bound to this activity.
 * Every renderer event passes through interactionListener to the manager, and a render failure or
 * a close finishes the activity.
 */
package com.talnobex.insightvision.openadsdk.template.rendering.table.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import cj.ad.ly.R;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;
import com.talnobex.insightvision.openadsdk.common.AdError;

import core.TableScreenAdManager;
import core.TableScreenTemplateRenderer;

public class TableScreenActivity extends Activity {
    public ViewGroup adContainer;
    public TableScreenTemplateRenderer renderer;

    public final ITemplateInteractionListener interactionListener = new ITemplateInteractionListener() {
        @Override
        public void onAdClicked(View view) {
            TableScreenAdManager.getInstance().notifyAdClicked();
        }

        @Override
        public void onAdRenderSuccess(View view) {
            // The rendered view goes into the container found in onCreate, which is assigned
            // before loadAd runs.
            adContainer.addView(view);
            TableScreenAdManager.getInstance().notifyAdRenderSuccess();
        }

        @Override
        public void onAdRenderFail(AdError adError) {
            TableScreenAdManager.getInstance().notifyAdRenderFail(adError);
            // The manager is notified before the activity finishes.
            finish();
        }

        @Override
        public void onAdShake() {
            TableScreenAdManager.getInstance().notifyAdShake();
        }

        @Override
        public void onAdShow(View view) {
            TableScreenAdManager.getInstance().notifyAdShow();
        }

        @Override
        public void onAdFinished() {
            TableScreenAdManager.getInstance().notifyAdFinished();
        }

        @Override
        public void onAdClosed() {
            TableScreenAdManager.getInstance().notifyAdClosed();
            finish();
        }
    };

    public final void loadAd() {
        INativeAd nativeAd = TableScreenAdManager.getInstance().getNativeAd();
        AdSlot adSlot = TableScreenAdManager.getInstance().getAdSlot();
        renderer = new TableScreenTemplateRenderer(this, adSlot, nativeAd);
        renderer.setInteractionListener(interactionListener);
        // The listener is attached before render, so no render event is missed.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fanti_activity_layout_table_screen);
        adContainer = findViewById(R.id.table_screen_ad_container);
        applyFullScreenStyle();
        loadAd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the manager the screen is gone, whether the activity closed, failed to render or
        // was ended by the system.
        TableScreenAdManager.getInstance().onActivityDestroyed();
    }
}
