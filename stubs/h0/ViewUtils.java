// Stand-in for the insightvision ad SDK's view helper (not served): one click listener or one visibility for several
// views (absent views are passed over).
package h0;

import android.view.View;

public class ViewUtils {
  public static void setClickListener(View.OnClickListener listener, View... views) {
    for (View view : views) {
      if (view != null) view.setOnClickListener(listener);
    }
  }

  public static void setVisible(boolean visible, View... views) {
    for (View view : views) {
      if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
