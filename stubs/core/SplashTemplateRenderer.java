// Stand-in for the insightvision ad SDK's splash ad renderer (not served): renders nothing, as TemplateRenderer.
package core;

import android.content.Context;
import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;

public class SplashTemplateRenderer extends TemplateRenderer {
  public SplashTemplateRenderer(Context context, AdSlot adSlot, INativeAd nativeAd, boolean fullScreen) {}
}
