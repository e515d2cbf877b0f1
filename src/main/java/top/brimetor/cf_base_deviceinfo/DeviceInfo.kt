/*
 * Context extensions read the Android id, IMEI or MEID, an app channel suffix and the screen
 * bounds. Each identifier reader falls back to the caller's default or an empty string when the
 * lookup fails, is not permitted or returns nothing. DeviceInfo only forwards reads to
 * DeviceSync's shared extras map and device id.
 */
package top.brimetor.cf_base_deviceinfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.GET_META_DATA
import android.graphics.Rect
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.telephony.TelephonyManagerCompat
import com.bytedance.hume.readapk.HumeSDK
import com.kwai.monitor.payload.TurboHelper
import app.deviceinfo.DeviceSync

@SuppressLint("HardwareIds")
fun Context.getAndroidId(default: String): String {
    // runCatching turns any thrown exception into default. A null result and one fixed value are
    // also replaced by default.
    return kotlin.runCatching {
        val androidId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID) ?: default
        if ("9774d56d682e549c" == androidId) {
            default
        } else androidId
    }.getOrDefault(default)
}

fun Context.getImei(default: String): String {
    return kotlin.runCatching {
        // The IMEI is read only when READ_PHONE_STATE is granted. Otherwise the telephony manager
        // is never touched and default is returned at once.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED)
         {
             // Falls back from IMEI to MEID, then to default, so a device with neither gives
             // default.
             TelephonyManagerCompat.getImei(telephonyManager) ?: getMeid() ?: default
        } else default
    }.getOrDefault(default)
}

fun Context.getMeid(): String? {
    // The MEID query needs API 26; below that this returns null, and getImei then falls through to
    // default.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        telephonyManager.meid
    } else null
}

val Context.packageInfo: PackageInfo
    get() = packageManager.getPackageInfo(packageName, GET_META_DATA)

val Context.telephonyManager: TelephonyManager
    get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

fun Context.getAppChannel(appChannelId: String): String {
    return kotlin.runCatching {
        // Branches are checked in order, so an id containing both "ks" and "douyin" takes the
        // first branch.
        when {
            appChannelId.contains("ks") -> {
                TurboHelper.getChannel(this)?.let {
                    // A non-blank channel gets a "-" prefix, e.g. "abc" gives "-abc". Null, blank,
                    // no match or an exception all give "".
                    if (it.isNotBlank()) "-$it" else ""
                } ?: ""
            }
            appChannelId.contains("douyin") -> {
                HumeSDK.getChannel(this)?.let {
                    if (it.isNotBlank()) "-$it" else ""
                } ?: ""
            }
            else -> ""
        }
    }.getOrDefault("")
}

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

fun Context.getScreenBounds(): Rect {
    // API 30 and above use the maximum window bounds. Older versions build a Rect at 0,0 from the
    // default display's pixel size.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return windowManager.maximumWindowMetrics.bounds
    } else {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay
            .getMetrics(metrics)
        return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
    }
}

/**
 * The device information that DeviceSync collects and keeps, as the other parts read it: the
 * common parameters sent with every request and report, and the device id.
 */
object DeviceInfo {
    val instance: DeviceInfo get() = this

    /**
     * Both getters return the same DeviceSync.extrasView map.
     */
    fun getDeviceInfo(): Map<String, Any?> = DeviceSync.extrasView

    fun getCommonParams(): Map<String, Any?> = DeviceSync.extrasView

    /**
     * uniqueId and getDeviceId both read DeviceSync.deviceId, so they always agree.
     */
    fun uniqueId(): String = DeviceSync.deviceId

    fun getDeviceId(): String = DeviceSync.deviceId
}
