/*
 * Builds a table-screen template renderer for the lazy flow of the base class. showAdView instead
 * routes display through the TableScreenAdManager singleton, which receives the ad and the
 * inherited listener before show. startRender and showAd only delegate to the base and mark that
 * path deprecated.
 */
package com.talnobex.insightvision.openadsdk.template.rendering.table;

import android.content.Context;
import android.view.ViewGroup;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.api.listener.ISplashInteractionListener;
import com.talnobex.insightvision.openadsdk.template.rendering.BaseTemplateExpress;

import core.TableScreenAdManager;
import core.TableScreenTemplateRenderer;
import core.TemplateRenderer;

public class  TableScreenExpressAd extends BaseTemplateExpress<INativeAd, ISplashInteractionListener> {
    public TableScreenExpressAd(AdSlot adSlot, INativeAd nativeAd) {
        super(adSlot, nativeAd);
    }

    @Override
    public TemplateRenderer createTemplateRenderer(Context context, INativeAd nativeAd) {
        return new TableScreenTemplateRenderer(context,mAdSlot,nativeAd);
    }

    @Deprecated
    @Override
    public void startRender() {
        super.startRender();
    }

    @Override
    @Deprecated
    public void showAd(ViewGroup container, Context context) {
        super.showAd(container, context);
    }

    public void showAdView() {
        // The ad and listener are set before show, so the manager holds both when the table screen
        // loads.
        TableScreenAdManager.getInstance().setNativeAd(mNativeAd);
        TableScreenAdManager.getInstance().setInteractionListener(listener);
        TableScreenAdManager.getInstance().show();
    }
}
