// Stand-in for the insightvision ad SDK's reward ad listener (not served): the template listener's events and the reward.
package com.talnobex.insightvision.openadsdk.template.rendering.reward;

import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;
import java.util.Map;

public interface IRewardInteractionListener extends ITemplateInteractionListener {
  void onRewardArrived(boolean isRewardValid, int rewardType, Map<String, String> extraInfo);
}
