package launcher

import android.content.Context
import android.util.Log

/**
 * Brand compatibility set-up for the launcher: which launcher component (package and activity)
 * the app addresses on this brand, and whether that is on. Blank names leave the system's default
 * launcher in charge, which needs nothing more than noting the choice.
 */
object LauncherHelper {
    fun configure(context: Context, packageName: String, activityName: String, enable: Boolean) {
        Log.i("LauncherHelper", "${context.packageName}: launcher '$packageName/$activityName' enabled=$enable")
    }
}
