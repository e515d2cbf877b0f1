// Stand-in for the AnyThink (TopOn) SDK's full-screen container callback (not served): the ad's activity is ready.
package com.anythink.core.common.ui.fullscreen.base.callback;

import android.app.Activity;

public interface ActivityReadyCallback {
  void onActivityReady(Activity activity);
}
