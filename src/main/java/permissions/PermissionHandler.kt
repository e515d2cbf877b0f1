/*
 * Answers Flutter method-channel calls that check or request the overlay, battery-optimization and
 * exact-alarm permissions, and that open autostart settings, system settings or the home screen.
 * Status calls reply at once. Requests that must leave the app start a settings screen with
 * startActivityForResult and park the channel Result in pendingResult. The host activity must
 * forward its results to onActivityResult, which matches the request code, re-checks the
 * permission and completes the stored Result. On API levels older than a permission's check,
 * replies fall back to fixed booleans.
 */
package permissions

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import app.main.App
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

object PermissionHandler {

    /**
     * Holds the Result waiting on a settings screen. All three request kinds share this one field,
     * and onActivityResult clears it after answering.
     */
    private var pendingResult: MethodChannel.Result? = null

    /**
     * activity may be null, in which case request branches reply at once instead of launching a
     * screen. Each branch either replies here or leaves its Result in pendingResult for
     * onActivityResult to answer.
     */
    fun onMethodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "permission:overlay:status" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Overlay permission is checked against the application context, not the
                    // activity.
                    result.success(Settings.canDrawOverlays(App.application))
                } else {
                    result.success(false)
                }
            }

            "permission:overlay:request" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val app = App.application
                    // The settings screen is launched only when the permission is missing and an
                    // activity exists.
                    if (!Settings.canDrawOverlays(app) && activity != null) {
                        val intent = Intent(
                            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:${app.packageName}")
                        )
                        activity.startActivityForResult(intent, 999901)
                        // Stored so that onActivityResult can answer it when request code 999901
                        // comes back.
                        pendingResult = result
                    } else {
                        result.success(true)
                    }
                } else {
                    result.success(false)
                }
            }

            "permission:battery:status" -> {
                val app = App.application
                val pm = app.getSystemService(Context.POWER_SERVICE) as? PowerManager
                if (pm != null) {
                    // Before API 23 there is no battery-optimization exemption to check, so the
                    // app is reported as already ignoring optimizations.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        result.success(pm.isIgnoringBatteryOptimizations(app.packageName))
                    } else {
                        result.success(true)
                    }
                } else {
                    result.success(false)
                }
            }

            "permission:battery:request" -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (activity != null) {
                        // The brand is lowercased with Locale.ROOT so the match does not depend on
                        // the device locale. For these two brands, an explicit launcher component
                        // in a vendor power-saving package is opened instead of the standard
                        // ignore-battery-optimizations request.
                        if (Build.BRAND.lowercase(Locale.ROOT) == "vivo" || Build.BRAND.lowercase(
                                Locale.ROOT
                            ) == "iqoo"
                        ) {
                            val intent = Intent(Intent.ACTION_MAIN)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            intent.setComponent(
                                ComponentName.unflattenFromString(
                                    "com.iqoo.powersaving/com.iqoo.powersaving.fuelgauge.PowerRankActivity"
                                )
                            )
                            // Both branches use request code 999902, so the same re-check in
                            // onActivityResult applies whichever screen was shown.
                            activity.startActivityForResult(intent, 999902)
                        } else {
                            activity.startActivityForResult(
                                Intent(
                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                    Uri.parse("package:${App.application.packageName}")
                                ), 999902
                            )
                        }
                        pendingResult = result
                    } else {
                        result.success(true)
                    }
                } else {
                    result.success(false)
                }
            }

            "permission:autostart:open" -> {
                // Delegates to AutoStartHelper and returns its value unchanged; the two true
                // arguments are passed as they are.
                result.success(AutoStartHelper.openAutoStartSettings(App.application, true, true))
            }

            "permission:systemSetting" -> {
                // Without an activity nothing is opened, but the call still replies true.
                if (activity != null) {
                    activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                }
                result.success(true)
            }

            "permission:desktop:open" -> {
                if (activity != null) {
                    val homeIntent = Intent(Intent.ACTION_MAIN)
                    homeIntent.addCategory(Intent.CATEGORY_HOME)
                    // An ACTION_MAIN intent with CATEGORY_HOME brings up the launcher, which sends
                    // the app to the background.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(homeIntent)
                }
                result.success(true)
            }

            // 精确定时闹钟权限（Android 12+）
            "permission:exact_alarm:status" -> {
                val app = App.application
                val am = app.getSystemService(Context.ALARM_SERVICE) as? android.app.AlarmManager
                if (am != null) {
                    // canScheduleExactAlarms exists from API 31 onward, so earlier versions report
                    // true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        result.success(am.canScheduleExactAlarms())
                    } else {
                        result.success(true)
                    }
                } else {
                    result.success(true)
                }
            }

            "permission:exact_alarm:request" -> {
                val app = App.application
                val am = app.getSystemService(Context.ALARM_SERVICE) as? android.app.AlarmManager
                if (am != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // If the permission is already granted, the call replies without opening
                        // settings.
                        if (am.canScheduleExactAlarms()) {
                            result.success(true)
                        } else if (activity != null) {
                            // This package URI comes from the activity, while the other requests
                            // build theirs from the application.
                            val intent = Intent(
                                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                                Uri.parse("package:${activity.packageName}")
                            )
                            activity.startActivityForResult(intent, 999903)
                            pendingResult = result
                        } else {
                            result.success(false)
                        }
                    } else {
                        result.success(true)
                    }
                } else {
                    result.success(false)
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Returns true when the request code belongs to this handler, so the caller can stop
     * dispatching. resultCode and data are ignored because the outcome is read back from system
     * state. For example, if request code 999903 returns after the user enables exact alarms on
     * API 31 or later, the stored Result is completed with true.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (requestCode) {
            999901 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingResult?.success(Settings.canDrawOverlays(App.application))
                } else {
                    pendingResult?.success(false)
                }
                // Clearing the field keeps a later callback from answering the same Result twice.
                pendingResult = null
                return true
            }

            999902 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val app = App.application
                    val pm =
                        app.getSystemService(Context.POWER_SERVICE) as? PowerManager
                    // A missing PowerManager counts as not granted.
                    val isGranted =
                        pm?.isIgnoringBatteryOptimizations(app.packageName) ?: false
                    pendingResult?.success(isGranted)
                } else {
                    pendingResult?.success(false)
                }
                pendingResult = null
                return true
            }

            // 精确定时闹钟权限回调
            999903 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val app = App.application
                    val am = app.getSystemService(Context.ALARM_SERVICE) as? android.app.AlarmManager
                    val isGranted = am?.canScheduleExactAlarms() ?: false
                    pendingResult?.success(isGranted)
                } else {
                    // Below API 31, exact alarms need no grant, so the reply is true.
                    pendingResult?.success(true)
                }
                pendingResult = null
                return true
            }
        }
        // Request codes this handler does not recognize are left for other handlers.
        return false
    }
}
