// Stand-in for the Alipay SDK's PayTask (not served): nothing is paid here, so every order is answered as cancelled
// (resultStatus 6001) unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
  /** The map Alipay answers with; null: the user cancels. */
  public static Map<String, String> answer;

  public PayTask(Activity activity) {
  }

  /**
   * orderInfo goes unread here; the SDK opens Alipay's payment for it.
   */
  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    return answer != null ? new LinkedHashMap<>(answer) : cancelled();
  }

  static Map<String, String> cancelled() {
    Map<String, String> map = new LinkedHashMap<>();
    map.put("resultStatus", "6001");
    map.put("memo", "");
    map.put("result", "");
    return map;
  }
}
