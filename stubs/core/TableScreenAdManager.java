// Stand-in for the insightvision ad SDK's table-screen ad manager (not served): see ScreenAdManager.
package core;

import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;

public class TableScreenAdManager extends ScreenAdManager<ITemplateInteractionListener> {
  private static final TableScreenAdManager INSTANCE = new TableScreenAdManager();

  public static TableScreenAdManager getInstance() {
    return INSTANCE;
  }
}
