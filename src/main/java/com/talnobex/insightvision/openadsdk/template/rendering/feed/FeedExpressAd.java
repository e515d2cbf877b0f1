/*
 * Plugs a feed template renderer into the lazy renderer flow of BaseTemplateExpress. Rendering,
 * showing and destroying all come from the base class.
 */
package com.talnobex.insightvision.openadsdk.template.rendering.feed;

import android.content.Context;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;
import com.talnobex.insightvision.openadsdk.template.rendering.BaseTemplateExpress;

import core.FeedTemplateRenderer;
import core.TemplateRenderer;

public class FeedExpressAd extends BaseTemplateExpress<INativeAd, ITemplateInteractionListener> {
    public FeedExpressAd(AdSlot adSlot, INativeAd nativeAd) {
        super(adSlot, nativeAd);
    }

    @Override
    public TemplateRenderer createTemplateRenderer(Context context, INativeAd nativeAd) {
        // The context is whatever the base passes: getContext() from startRender, or the caller's
        // context from showAd and getAdView.
        return new FeedTemplateRenderer(context,mAdSlot,nativeAd);
    }
}
