/*
 * Reports whether developer options and USB debugging are switched on, reading global settings
 * through the context CFDeviceChecker supplies; a missing setting counts as off.
 */
package app.devicecheck

import android.provider.Settings
import com.brimetor.cf_device_checker.CFDeviceChecker

object DeveloperSettingsChecker {
    fun isDevelopmentSettingsEnabled() = Settings.Global.getInt(
        CFDeviceChecker.getContext().contentResolver,
        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
    ) != 0

    fun isAdbEnabled() = Settings.Global.getInt(
        CFDeviceChecker.getContext()
            .contentResolver, Settings.Global.ADB_ENABLED, 0
    ) != 0
}
