/*
 * Wraps one native ad and a template renderer behind the express-ad API, and has the subclass
 * factory createTemplateRenderer build that renderer lazily. startRender, showAd and getAdView
 * each call checkAndInitRenderer first, so whichever runs first creates the renderer and later
 * calls reuse it. When the factory returns null, these calls do nothing, getAdView returns null,
 * and the factory is tried again on the next call.
 */
package com.talnobex.insightvision.openadsdk.template.rendering;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.FanTiAdSdk;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;
import com.talnobex.insightvision.openadsdk.common.BaseExpressAd;

import core.TemplateRenderer;

public abstract class BaseTemplateExpress<T extends INativeAd, L extends ITemplateInteractionListener> extends BaseExpressAd<INativeAd, ITemplateInteractionListener> {

    public Context mContext;
    /**
     * Set only through checkAndInitRenderer. destroy releases the renderer but does not clear this
     * field.
     */
    public TemplateRenderer mBaseTemplateRenderer;

    public BaseTemplateExpress(AdSlot adSlot, INativeAd nativeAd) {
        super(adSlot, nativeAd);
    }

    public abstract TemplateRenderer createTemplateRenderer(Context context, INativeAd nativeAd);

    @Override
    public void startRender() {
        checkAndInitRenderer(getContext());
        if (mBaseTemplateRenderer != null) {
            // The listener is attached before render is called, so events raised while rendering
            // reach it.
            mBaseTemplateRenderer.setInteractionListener(listener);
            mBaseTemplateRenderer.render();
        }
    }

    private void checkAndInitRenderer(Context context) {
        if (mBaseTemplateRenderer == null) {
            mBaseTemplateRenderer = createTemplateRenderer(context, mNativeAd);
        }
    }


    @Override
    public void showAd(ViewGroup container, Context context) {
        checkAndInitRenderer(context);
        if (mBaseTemplateRenderer != null) {
            mBaseTemplateRenderer.showAd(container);
        }
    }



    @Override
    @Deprecated
    public View getAdView(Context context) {
        checkAndInitRenderer(context);
        if (mBaseTemplateRenderer != null) {
            return mBaseTemplateRenderer.getAdView();
        }
        return null;
    }


    @Override
    public void destroy() {
        if (mBaseTemplateRenderer != null) {
            mBaseTemplateRenderer.destroy();
        }
    }

    public Context getContext() {
        // Falls back to the SDK-wide context while mContext is unset.
        return mContext != null ? mContext : FanTiAdSdk.getContext();
    }

}
