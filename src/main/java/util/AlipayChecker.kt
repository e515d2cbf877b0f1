/*
 * Asks PackageManager for the package; a missing package throws NameNotFoundException, which
 * becomes false.
 */
package util

import android.content.Context
import android.content.pm.PackageManager

/** Whether the Alipay app is installed. */
object AlipayChecker {
    fun isInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
