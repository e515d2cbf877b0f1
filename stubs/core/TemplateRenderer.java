// Stand-in for the insightvision ad SDK's template renderer (not served): no ad is rendered here, so a render tells the
// listener that it failed, and there is no ad view.
package core;

import android.view.View;
import android.view.ViewGroup;
import com.talnobex.insightvision.openadsdk.api.listener.ITemplateInteractionListener;
import com.talnobex.insightvision.openadsdk.common.AdError;

public class TemplateRenderer {
  private ITemplateInteractionListener listener;

  public void setInteractionListener(ITemplateInteractionListener listener) {
    this.listener = listener;
  }

  public void render() {
    if (listener != null) listener.onAdRenderFail(new AdError());
  }

  public void showAd(ViewGroup container) {}

  public View getAdView() {
    return null;
  }

  public void destroy() {
    listener = null;
  }
}
