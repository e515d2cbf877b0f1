/*
 * Converts dp to pixels with the system-wide display metrics, used for widget corner radii.
 */
package app.memorial

import android.content.res.Resources
import android.util.TypedValue

/**
 * 小组件密度工具
 */
object DensityUtil {
  fun dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
  }
}
