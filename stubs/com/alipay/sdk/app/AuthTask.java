// Stand-in for the Alipay SDK's AuthTask (not served): nothing is authorized here, so every request is answered as
// cancelled (resultStatus 6001) unless a test sets the answer.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthTask {
  /** The map Alipay answers with; null: the user cancels. */
  public static Map<String, String> answer;

  public AuthTask(Activity activity) {
  }

  /**
   * authInfo goes unread here; the SDK opens Alipay's authorization for it.
   */
  public Map<String, String> authV2(String authInfo, boolean showLoading) {
    return answer != null ? new LinkedHashMap<>(answer) : PayTask.cancelled();
  }
}
