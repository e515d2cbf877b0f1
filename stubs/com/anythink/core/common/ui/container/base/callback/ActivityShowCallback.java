// Stand-in for the AnyThink (TopOn) SDK's container callback (not served): the ad's activity shows, with the view group
// the ad goes in.
package com.anythink.core.common.ui.container.base.callback;

import android.app.Activity;
import android.view.ViewGroup;

public interface ActivityShowCallback {
  void onActivityShow(Activity activity, ViewGroup container);
}
