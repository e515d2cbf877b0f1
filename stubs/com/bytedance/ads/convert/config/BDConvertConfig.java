// Stand-in for the Juliang (Ocean Engine) conversion SDK's config (not served): holds the options set on it.
package com.bytedance.ads.convert.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class BDConvertConfig {
  private final Map<String, Boolean> options = new LinkedHashMap<>();

  public void setEnableLog(boolean enable) {
    options.put("enableLog", enable);
  }

  public void setEnableIPFetch(boolean enable) {
    options.put("enableIPFetch", enable);
  }

  public void setAutoSendLaunchEvent(boolean enable) {
    options.put("autoSendLaunchEvent", enable);
  }

  /** The options set, in the order set, e.g. {enableLog=true, enableIPFetch=false}. */
  @Override
  public String toString() {
    return options.toString();
  }
}
