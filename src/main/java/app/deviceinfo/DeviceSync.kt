/*
 * Gathers app, screen, telephony, ad-id, channel and OS attributes into the "device_info" MMKV
 * store, and mirrors every saved value into the in-memory extras map. syncToFlutter writes the
 * full set. saveAdIds and the device-id logic share the store and the syncJob handle. If ad ids
 * arrive through saveAdIds while syncToFlutter is waiting, the wait ends early so the device id
 * can come from the fresh OAID.
 */
package app.deviceinfo

import android.app.Application
import android.os.Build
import channel.ChannelReader
import com.tencent.mmkv.MMKV
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.mmkv.plugin.MmkvPlugin

internal object DeviceSync {
    /**
     * Opened on first access and shared by every read and write below.
     */
    private val storeLazy = lazy { MmkvPlugin.openMmkv("device_info", null) }
    private val extrasLazy = lazy { mutableMapOf<String, Any?>() }
    /**
     * Finds the Application through reflection on ActivityThread.currentApplication, then reads
     * the channel once and caches it for the life of the process.
     */
    private val appChannelIdLazy = lazy {
        runCatching {
            val clazz = Class.forName("android.app.ActivityThread")
            val app = clazz.getMethod("currentApplication").invoke(null) as Application
            ChannelReader.getChannel(app) ?: "unknown"
        }.getOrElse { "unknowm" }
    }
    /**
     * Null when reflection fails. syncToFlutter then returns without saving anything, and
     * loadOrCreateDeviceId only returns whatever id is already stored.
     */
    private val appLazy = lazy {
        runCatching {
            val clazz = Class.forName("android.app.ActivityThread")
            clazz.getMethod("currentApplication").invoke(null) as Application
        }.getOrNull()
    }
    val extras: MutableMap<String, Any?> by extrasLazy
    val appChannelId: String by appChannelIdLazy
    val application: Application? by appLazy
    val extrasView: Map<String, Any?> get() = extras
    var syncJob: Job? = null
    /**
     * Each read calls loadOrCreateDeviceId, so reading this property may create an id and write it
     * to the store.
     */
    val deviceId: String
        get() = loadOrCreateDeviceId()
    fun restoreDeviceId(
        oldDeviceId: String,
    ) {
        store.putNonBlank("deviceid", oldDeviceId)
    }

    fun saveAdIds(oaid: String?, vaid: String?, aaid: String?) {
        // Cancelling an active wait job makes the join in syncToFlutter return early, so the
        // device id is chosen after these ad ids are stored.
        syncJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // A null id is stored as an empty string, which the blank checks later treat as absent.
        store.save("oaid", oaid ?: "")
        store.save("vaid", vaid ?: "")
        store.save("aaid", aaid ?: "")
    }

    fun savePushToken(token: String) {
        store.save("pushtoken", token)
    }

    fun getStoredDeviceId(): String? {
        return store.getString("deviceid", "")
    }

    fun getPushToken(): String? {
        return store.getString("pushtoken", "")
    }

    private val store: MMKV by storeLazy


    // A blank value keeps whatever the store already holds for the key.
    fun MMKV.putNonBlank(key: String, value: String) {
        if (value.isNotBlank()) {
            save(key, value)
        } else {
            // Saving the existing value again still mirrors it into extras, so extras holds every
            // key that was touched.
            save(key, decodeString(key) ?: "")
        }
    }

    // Mirrors the value into extras and persists it with the encoder matching its type.
    private inline fun <reified T : Any> MMKV.save(key: String, value: T?) {
        extras[key] = value
        // T is the argument's static type. A screen width takes the Int branch and versionName
        // takes the String branch. Any other type, such as Boolean, throws.
        when (T::class) {
            Int::class -> encode(key, value as Int)
            String::class -> encode(key, value as String)
            Long::class -> encode(key, value as Long)
            else -> throw RuntimeException("not support type with ${T::class.java}")
        }
    }

    suspend fun syncToFlutter(waitAdTime: Boolean, defaultChannel: String) {
        val context = application ?: return
        val packageInfo = context.getPackageInfo()
        store.save("appv", packageInfo.versionName)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Before API 28 the Int versionCode is widened, so "appc" is always stored as a Long.
            store.save("appc", packageInfo.longVersionCode)
        } else {
            store.save("appc", packageInfo.versionCode.toLong())
        }
        run {
            val screenBounds = context.getScreenBounds()
            store.save("sw", screenBounds.width())
            store.save("sh", screenBounds.height())
        }
        run {
            store.putNonBlank("imei", context.getImei(""))
            store.putNonBlank("aid", context.getAndroidId(""))
            store.putNonBlank("mac", context.getMacAddress(""))
            store.putNonBlank("imsi", context.getSubscriptionId())
            store.putNonBlank("oper", context.getSimOperator())
            // Without a channel stamped into the APK, the channel the Dart side passes stands in.
            val channelId = if (appChannelId == "unknown") defaultChannel else appChannelId
            val appChannel = context.getAppChannelSuffix(channelId)
            store.save("from", channelId + appChannel)
            store.save("brand", Build.BRAND)
            store.save("model", Build.MODEL)
        }
        run {
            // The wait happens only when no device id is stored and no OAID is known. join blocks
            // for up to 500 ms unless saveAdIds cancels the job first.
            val savedId = store.getString("deviceid", "") ?: ""
            if (savedId.isBlank()) {
                val oaid = store.getString("oaid", "") ?: ""
                // Give the ad id providers a moment to report before a device id is chosen.
                if (oaid.isBlank() && waitAdTime) {
                    syncJob = GlobalScope.launch(Dispatchers.IO) {
                        delay(500)
                    }
                    syncJob?.join()
                }
            }
            // Cleared so that a later saveAdIds has no stale job to cancel.
            syncJob = null
            val id = deviceId
            store.save("deviceid", id)
        }
        store.save("os", "android")
        store.save("osv", Build.VERSION.SDK_INT)
        store.save("region", context.resources.configuration.locale.country ?: "unknow")
    }

    fun loadOrCreateDeviceId(): String {
        // The fallback order is stored id, then OAID, then Android ID, then a random UUID.
        // Removing the dashes turns the 36-character UUID into 32 lowercase hex characters.
        var storedDeviceId = store.getString("deviceid", "") ?: ""
        val context = application
        if (context != null && storedDeviceId.isBlank()) {
            storedDeviceId = store.getString("oaid", "") ?: ""
            if (storedDeviceId.isBlank()) {
                storedDeviceId = context.getAndroidId("")
                if (storedDeviceId.isBlank()) {
                    storedDeviceId = UUID.randomUUID().toString().replace("-", "").lowercase()
                }
            }
            // Persisting the chosen id means later reads return the same value instead of creating
            // a new one.
            store.putNonBlank("deviceid", storedDeviceId)
        }
        return storedDeviceId
    }
}
