/*
 * Robolectric tests of the manifest, device-info, OAID, device-checker and launch-timing channels.
 * Each test starts the app with StartedApp, calls a channel, and checks the results through
 * RemoteConfig, DeviceInfo, DeviceSync or the calls the platform made back to Dart. Values written
 * to the MMKV stores before a call show whether the call keeps or replaces them.
 */
package com.fenlavo.suki

import android.provider.Settings
import app.deviceinfo.DeviceSync
import com.brimetor.cf_device_checker.CFDeviceChecker
import com.tencent.mmkv.MMKV
import config.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import timber.log.Timber
import top.brimetor.cf_base_deviceinfo.DeviceInfo

@RunWith(RobolectricTestRunner::class)
class SettingsAndDeviceTest {
    @Test
    fun initOkLoadsManifestJsonOnceAndMissingKeysGiveTheDefault() {
        val app = StartedApp.start()
        assertEquals(true, app.call("cf_base_manifest", "initOK", mapOf("multi" to false))!!.value)
        // The manifest sets biz to suki; an absent key gives the default passed in, and getBoolean
        // gives false.
        assertEquals("suki", RemoteConfig.getInstance().getString("biz", ""))
        assertEquals("fallback", RemoteConfig.getInstance().getString("no/such/key", "fallback"))
        assertEquals(false, RemoteConfig.getInstance().getBoolean("no/such/flag"))
        // A stored value outlives the next initOK: the asset is loaded only while biz is absent.
        MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE).encode("biz", "changed")
        app.call("cf_base_manifest", "initOK", mapOf("multi" to false))
        assertEquals("changed", RemoteConfig.getInstance().getString("biz", ""))
    }

    @Test
    fun syncDeviceInfoStoresTheDeviceAndKeepsStoredValuesForBlankReadings() {
        val app = StartedApp.start()
        // An imei is stored before the sync to see whether a blank reading overwrites it.
        MMKV.mmkvWithID("device_info", MMKV.MULTI_PROCESS_MODE).encode("imei", "kept")
        val args = mapOf("oldDeviceId" to "0123abcd", "defaultChannel" to "huawei")
        assertEquals(true, app.call("cf_base_deviceinfo", "syncDeviceInfo", args)!!.value)
        val params = DeviceInfo.getCommonParams()
        // deviceid takes oldDeviceId and from takes defaultChannel; osv is stored as a number.
        assertEquals("0123abcd", params["deviceid"])
        assertEquals("huawei", params["from"])
        assertEquals("android", params["os"])
        assertEquals(35, params["osv"])
        assertEquals("1.0.0", params["appv"])
        // No phone permission here, so the reading is blank and the stored value stays.
        assertEquals("kept", params["imei"])
        // A non-map argument answers false.
        assertEquals(false, app.call("cf_base_deviceinfo", "syncDeviceInfo", "x")!!.value)
    }

    @Test
    fun withoutAnOldIdTheDeviceIdIsMadeOnceAndKept() {
        val app = StartedApp.start()
        // Without oldDeviceId the first sync makes an id, which the second sync must not replace.
        app.call("cf_base_deviceinfo", "syncDeviceInfo", mapOf("defaultChannel" to "huawei"))
        val first = DeviceSync.deviceId
        app.call("cf_base_deviceinfo", "syncDeviceInfo", mapOf("defaultChannel" to "huawei"))
        assertNotEquals("", first)
        assertEquals(first, DeviceSync.deviceId)
    }

    @Test
    fun syncOaidAnswersEmptyIdsWithoutTheNativeLibrary() {
        val app = StartedApp.start()
        // Both calls answer true at once; the ids reach Dart later through syncOaidResult.
        assertEquals(true, app.call("cf_oaid", "syncOaid", emptyMap<String, Any>())!!.value)
        assertEquals(true, app.call("cf_oaid", "syncOaid", mapOf("oaidCert" to "test-cert"))!!.value)
        // Waits 1 s; just one syncOaidResult arrives for the two calls, with every id empty.
        StartedApp.Reply().await(1000)
        assertEquals(listOf(mapOf("oaid" to "", "vaid" to "", "adid" to "")), app.dart.callsTo("syncOaidResult"))
    }

    @Test
    fun deviceChecksReadTheDeveloperSettings() {
        // A toast sent before the app attaches still reaches Dart over checker_call once it does.
        CFDeviceChecker.toast("sent before attach", false)
        val app = StartedApp.start()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        assertEquals(false, app.call("cf_safe_device_checker", "devModeEnable")!!.value)
        assertEquals(false, app.call("cf_safe_device_checker", "usbDebug")!!.value)
        // Setting developer options and ADB to 1 in Settings.Global flips both checks to true.
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1)
        assertEquals(true, app.call("cf_safe_device_checker", "devModeEnable")!!.value)
        assertEquals(true, app.call("cf_safe_device_checker", "usbDebug")!!.value)
        // An unknown method answers notImplemented.
        assertEquals("notImplemented", app.call("cf_safe_device_checker", "other")!!.kind)
        assertTrue("sent before attach" in app.dart.callsTo("checker_call"))
    }

    @Test
    fun launchTimingLogsTheStartOnce() {
        val lines = mutableListOf<String>()
        // A Timber tree that keeps only cf_launch_perf messages; it is uprooted in finally so it
        // sees no other test's lines.
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == "cf_launch_perf") lines.add(message)
            }
        }
        Timber.plant(tree)
        try {
            val app = StartedApp.start()
            assertEquals(true, app.call("cf_launch_perf", "app_startup_phase", emptyMap<String, Any>())!!.value)
            assertEquals(true, app.call("cf_launch_perf", "app_startup_phase", mapOf("phase" to "home"))!!.value)
            assertEquals(true, app.call("cf_launch_perf", "app_startup_done", mapOf("cold" to true))!!.value)
            // A second app_startup_done still answers true but logs no second duration line.
            assertEquals(true, app.call("cf_launch_perf", "app_startup_done", mapOf("cold" to true))!!.value)
            val done = lines.filter { "cf.startup.duration.ms" in it }
            assertEquals(1, done.size)
            assertTrue(done[0], "cold=true" in done[0])
            assertTrue(lines.any { "phase=home" in it })
        } finally {
            Timber.uproot(tree)
        }
    }
}
