/*
 * Plugs a splash template renderer into the lazy renderer flow of BaseTemplateExpress. Rendering,
 * showing and destroying come from the base class.
 */
package com.talnobex.insightvision.openadsdk.template.rendering.splash;

import android.content.Context;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.api.listener.ISplashInteractionListener;
import com.talnobex.insightvision.openadsdk.template.rendering.BaseTemplateExpress;

import core.SplashTemplateRenderer;
import core.TemplateRenderer;

public class SplashExpressAd extends BaseTemplateExpress<INativeAd, ISplashInteractionListener> {


    public SplashExpressAd(AdSlot adSlot, INativeAd nativeAd) {
        super(adSlot,nativeAd);
    }

    @Override
    public TemplateRenderer createTemplateRenderer(Context context, INativeAd nativeAd) {
        // Uses the mNativeAd field rather than the parameter. The base always passes mNativeAd, so
        // both refer to the same ad.
        return new SplashTemplateRenderer(context,mAdSlot,mNativeAd,true);
    }
}
