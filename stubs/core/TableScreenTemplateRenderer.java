// Stand-in for the insightvision ad SDK's table-screen ad renderer (not served): renders nothing, as TemplateRenderer.
package core;

import android.content.Context;
import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;

public class TableScreenTemplateRenderer extends TemplateRenderer {
  public TableScreenTemplateRenderer(Context context, AdSlot adSlot, INativeAd nativeAd) {}
}
