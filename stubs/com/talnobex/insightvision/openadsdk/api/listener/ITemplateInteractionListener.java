// Stand-in for the insightvision ad SDK's template ad listener (not served).
package com.talnobex.insightvision.openadsdk.api.listener;

import android.view.View;
import com.talnobex.insightvision.openadsdk.common.AdError;

public interface ITemplateInteractionListener {
  void onAdClicked(View view);

  void onAdRenderSuccess(View view);

  void onAdRenderFail(AdError adError);

  void onAdShake();

  void onAdShow(View view);

  void onAdFinished();

  void onAdClosed();
}
