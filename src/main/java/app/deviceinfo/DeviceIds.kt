/*
 * Extension functions on Context read device identifiers, telephony values, a channel suffix and
 * the screen size from Android system services. Most of them wrap their work in runCatching, so a
 * missing permission, an absent service or any thrown exception returns the caller's default
 * instead of propagating. getImei, getSubscriptionId and getSimOperator all go through
 * getTelephonyManager, and getImei falls back to getMeid. getScreenBounds reads from
 * getWindowManager.
 */
package app.deviceinfo

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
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
import java.net.NetworkInterface

@SuppressLint("HardwareIds")
fun Context.getAndroidId(default: String): String {
    // A null setting and the one listed constant value are both replaced by default, and any
    // exception also yields default.
    return runCatching {
        Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it != "9774d56d682e549c" } ?: default
    }.getOrDefault(default)
}

/**
 * 获取设备imei
 */
fun Context.getImei(default: String): String {
    return runCatching {
        var deviceId = default
        // Without READ_PHONE_STATE granted, no telephony call is made and default is returned
        // unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // Falls back to the MEID, then to default. Any exception thrown here, including from
            // getMeid, also yields default.
            deviceId = TelephonyManagerCompat.getImei(this.getTelephonyManager())
                ?: this.getMeid()
                        ?: default
        }
        deviceId
    }.getOrDefault(default)
}

/**
 * 获取SubscriptionId
 * return 返回无效 id（Int.MAX_VALUE）时，返回 default
 */
fun Context.getSubscriptionId(default: String = ""): String {
    return runCatching {
        val id = TelephonyManagerCompat.getSubscriptionId(this.getTelephonyManager())
        if (id != Int.MAX_VALUE) {
            id.toString()
        } else default
    }.getOrDefault(default)
}


fun Context.getMacAddress(default: String): String {
    return runCatching {
        // Only the interface named wlan0 (any case) is used. Its address bytes become uppercase
        // hex pairs joined by colons, e.g. bytes 0x0A, 0x1B give "0A:1B". A missing interface, a
        // null address or an exception yields default, but an empty address gives an empty string.
        NetworkInterface.getNetworkInterfaces().toList().find {
            it.name.equals("wlan0", ignoreCase = true)
        }?.hardwareAddress
            ?.mapIndexed { index, byte ->
                String.format(if (index == 0) "%02X" else ":%02X", byte)
            }?.joinToString("")
    }.getOrNull() ?: default
}

fun Context.getMeid(): String? {
    // MEID is queried only on API 26 (O) and above; earlier versions return null, so getImei moves
    // on to its default. There is no runCatching here, so exceptions reach the caller.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        this.getTelephonyManager().meid
    } else {
        null
    }
}

fun Context.getSimOperator(default: String = ""): String {
    return runCatching {
        this.getTelephonyManager().simOperator ?: default
    }.getOrDefault(default)
}

/**
 * Unlike the identifier readers, this does not catch exceptions, so a lookup failure throws to the
 * caller.
 */
fun Context.getPackageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)

/**
 * The cast assumes the service exists; callers rely on their own runCatching to absorb a failure.
 */
fun Context.getTelephonyManager() =
    getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

//根据 渠道自主获取 ks或douyin的channel
fun Context.getAppChannelSuffix(appChannelId: String): String {
    return runCatching {
        // The checks are substring matches taken in order, so an id containing both "ks" and
        // "douyin" uses TurboHelper. A non-blank channel becomes a hyphen-prefixed suffix, e.g.
        // "abc" gives "-abc"; a blank channel or an exception gives an empty string.
        if (appChannelId.contains("ks")) {
            val channelKs = TurboHelper.getChannel(this)
            if (channelKs.isNullOrBlank()) "" else "-$channelKs"
        } else if (appChannelId.contains("douyin")) {
            val channelDouyin = HumeSDK.getChannel(this)
            if (channelDouyin.isNullOrBlank()) "" else "-$channelDouyin"
        } else {
            ""
        }
    }.getOrDefault("")
}

fun Context.getWindowManager(): WindowManager {
    return getSystemService(Context.WINDOW_SERVICE) as WindowManager
}

fun Context.getScreenBounds(): Rect {
    // On API 30 (R) and above the bounds come from the maximum window metrics. Older versions
    // build a Rect at the origin from the default display's pixel width and height.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = getWindowManager().maximumWindowMetrics
        windowMetrics.bounds
    } else {
        @Suppress("DEPRECATION")
        val display = getWindowManager().defaultDisplay
        val dm = DisplayMetrics()
        @Suppress("DEPRECATION")
        display.getMetrics(dm)
        Rect(0, 0, dm.widthPixels, dm.heightPixels)
    }
}
