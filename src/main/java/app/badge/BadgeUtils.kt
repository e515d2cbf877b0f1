package app.badge

import android.content.Context
import android.content.Intent

object BadgeUtils {
    /**
     * Sends the common launcher badge request; a launcher that doesn't listen for it shows nothing.
     */
    fun setBadgeCount(context: Context, count: Int) {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcher?.className)
        context.sendBroadcast(intent)
    }
}
