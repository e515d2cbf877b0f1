/*
 * Starts the app under Robolectric, sends method calls over plugin channels, and checks the
 * replies and the lists of calls recorded on the ad SDK classes. The lists are cleared before each
 * test, so every assertion sees only that test's calls.
 */
package app.ads2

import android.os.Build
import com.bytedance.ads.convert.BDConvert
import com.fenlavo.suki.StartedApp
import com.qq.e.comm.managers.setting.GlobalSetting
import com.qq.gdt.action.a_2
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdPluginsTest {
    @Before
    fun clearRecords() {
        GlobalSetting.calls.clear()
        BDConvert.calls.clear()
        a_2.calls.clear()
    }

    @Test
    fun anyThinkInitTurnsOffGdtInstalledAppsCollection() {
        val app = StartedApp.start()
        // Turning on logging must record nothing on GlobalSetting; only init does.
        assertEquals("success", app.call("anythink_sdk", "setLogEnabled", mapOf("logEnabled" to true))!!.kind)
        assertEquals(emptyList<String>(), GlobalSetting.calls)
        val reply = app.call("anythink_sdk", "initAnyThinkSDK", mapOf("appIdStr" to "a1", "appKeyStr" to "k1"))!!
        assertEquals(listOf("success", null), listOf(reply.kind, reply.value))
        // Exactly one recorded call, so init turns off app-install collection once.
        assertEquals(listOf("setEnableCollectAppInstallStatus(false)"), GlobalSetting.calls)
    }

    @Test
    fun juliangReportInitsWithTheActivityOnTheMainThread() {
        val app = StartedApp.start()
        // The reply comes back at once. init is recorded only after the main looper runs, which
        // shows it is posted to the main thread.
        assertEquals("", app.call("cf_as_juliang_platform", "report", emptyMap<String, Any>())!!.value)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("init(SukiApp, {enableLog=true, enableIPFetch=false}, MainActivity) on main"), BDConvert.calls)
        assertEquals("Android ${Build.VERSION.RELEASE}", app.call("cf_as_juliang_platform", "getPlatformVersion", emptyMap<String, Any>())!!.value)
    }

    @Test
    fun tencentInitReportsStartAndAgainOnEachResume() {
        val app = StartedApp.start()
        val reply = app.call("cf_as_tencent_platform", "init", mapOf("actionSetId" to "1110", "secretKey" to "s1", "userId" to "u1"))!!
        assertEquals(listOf("success", null), listOf(reply.kind, reply.value))
        // The full, ordered set of calls init makes when a secret key is given.
        assertEquals(listOf("i(false)", "d(SukiApp, 1110, s1)", "k()", "g(START_APP)", "j(u1)"), a_2.calls)
        a_2.calls.clear()
        // A pause and resume must repeat only the START_APP report.
        app.controller.pause().resume()
        assertEquals(listOf("g(START_APP)"), a_2.calls)
    }

    @Test
    fun tencentInitWithoutSecretKeyOnlySetsTheUser() {
        val app = StartedApp.start()
        assertEquals("success", app.call("cf_as_tencent_platform", "init", mapOf("actionSetId" to "1110", "userId" to "u1"))!!.kind)
        app.controller.pause().resume()
        // Without secretKey, neither init nor the resume records anything but the user.
        assertEquals(listOf("j(u1)"), a_2.calls)
    }
}
