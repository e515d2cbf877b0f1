// Stand-in for the insightvision ad SDK's reward ad renderer (not served): renders nothing, as TemplateRenderer, so no
// ad shows for the back key to act on.
package core;

import android.content.Context;
import com.talnobex.insightvision.openadsdk.api.AdSlot;
import com.talnobex.insightvision.openadsdk.api.INativeAd;
import java.util.Map;

public class RewardTemplateRenderer extends TemplateRenderer {
  public RewardTemplateRenderer(Context context, AdSlot adSlot, INativeAd nativeAd) {}

  public void setRewardConfig(Map<String, String> rewardConfig) {}

  public void onBackPressed() {}
}
