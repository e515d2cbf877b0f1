// Stand-in for the insightvision ad SDK's loaded ad (not served): no ad is loaded here.
package com.talnobex.insightvision.openadsdk.api;

import java.util.Map;

public interface INativeAd {
  /** The ad's extra values, which callers may add to. */
  Map<String, Object> getExtraInfo();
}
