// Stand-in for the insightvision ad SDK's reward ad manager (not served): see ScreenAdManager; it also keeps the reward
// parameters, which the reward screen's renderer gets as its config, and relays the reward; auto-close has no ad to close.
package core;

import com.talnobex.insightvision.openadsdk.template.rendering.reward.IRewardInteractionListener;
import java.util.Map;

public class RewardAdManager extends ScreenAdManager<IRewardInteractionListener> {
  private static final RewardAdManager INSTANCE = new RewardAdManager();
  private Map<String, String> rewardParams;

  public static RewardAdManager getInstance() {
    return INSTANCE;
  }

  public void setAutoClose(boolean autoClose) {}

  public void updateRewardParams(Map<String, String> reqParams) {
    rewardParams = reqParams;
  }

  public Map<String, String> getRewardConfig() {
    return rewardParams;
  }

  public void notifyRewardArrived(boolean isRewardValid, int rewardType, Map<String, String> extraInfo) {
    if (listener != null) listener.onRewardArrived(isRewardValid, rewardType, extraInfo);
  }

  public void destroy() {
    nativeAd = null;
    listener = null;
    rewardParams = null;
  }
}
