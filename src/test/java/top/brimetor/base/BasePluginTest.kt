/*
 * Covers the fplugin.base/channel methods on a started app: privacy consent and deferred start-up,
 * opening links, permission status and settings screens, home-screen widgets, and lifecycle calls
 * into Dart. Each test starts its own app and reads the effects through Robolectric shadows, the
 * app_config MMKV store or static app state. The overlay request shows a reply held open until the
 * settings screen returns.
 */
package top.brimetor.base

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import app.log.AppConfigStore
import app.main.App
import app.main.PrivacyConfig
import com.fenlavo.suki.StartedApp
import com.fenlavo.suki.appwidget.provider.normal.CompanionSmallWidgetProvider
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class BasePluginTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Every base method goes through this one channel; args defaults to null for methods that take
     * none.
     */
    private fun StartedApp.base(method: String, args: Any? = null) = call("fplugin.base/channel", method, args)

    @Test
    fun privacyConsentStartUpAndOaidCert() {
        val app = StartedApp.start()
        assertEquals(false, app.base("isAgreePrivacy")!!.value)
        assertEquals(true, app.base("agreePrivacy")!!.value)
        assertEquals(true, app.base("isAgreePrivacy")!!.value)
        // Consent lives in the multi-process app_config store.
        val store = MMKV.mmkvWithID("app_config", MMKV.MULTI_PROCESS_MODE)
        assertEquals("1", store.decodeString("privacy_version"))
        assertTrue(AppConfigStore.isPrivacyAgreed())
        // Agreeing alone does not run the deferred start-up; initOK does.
        assertEquals(false, App.isDeferredInitDone())
        assertEquals(true, app.base("initOK")!!.value)
        assertTrue(App.isDeferredInitDone())
        assertEquals(true, app.base("updateOAIDCert", "CERT-TEXT")!!.value)
        // An empty certificate is still answered with true but does not overwrite the stored one,
        // as the two checks below show.
        assertEquals(true, app.base("updateOAIDCert", "")!!.value)
        assertEquals("CERT-TEXT", PrivacyConfig.oaidCert)
        assertEquals("CERT-TEXT", store.decodeString("oaid_cert"))
    }

    @Test
    fun joinGroupOpensTheLink() {
        val app = StartedApp.start()
        assertEquals(true, app.base("joinGroup", "https://example.org/group/1")!!.value)
        // The activity is started from the application context, which is why the new-task flag is
        // required.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Uri.parse("https://example.org/group/1"), started.data)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // A non-string argument is answered with false.
        assertEquals(false, app.base("joinGroup", 5)!!.value)
    }

    @Test
    fun permissionStatesAndScreens() {
        val app = StartedApp.start()
        assertEquals(false, app.base("permission:overlay:status")!!.value)
        val request = app.base("permission:overlay:request")!!
        // No answer yet: the reply waits until the settings screen returns.
        assertNull(request.kind)
        val screen = shadowOf(app.main).nextStartedActivityForResult
        assertEquals(999901, screen.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.action)
        assertEquals(Uri.parse("package:com.fenlavo.suki"), screen.intent.data)
        ShadowSettings.setCanDrawOverlays(true)
        // The result code passed is 0, yet the reply is true, so the answer follows the overlay
        // permission state after returning rather than the result code.
        shadowOf(app.main).receiveResult(screen.intent, 0, null)
        assertEquals(true, request.value)
        shadowOf(app.main).clearNextStartedActivities()
        // Once the permission is already granted, a request answers true at once and opens no
        // screen.
        assertEquals(true, app.base("permission:overlay:request")!!.value)
        assertNull(shadowOf(app.main).nextStartedActivity)

        shadowOf(context.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(context.packageName, true)
        assertEquals(true, app.base("permission:battery:status")!!.value)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        assertEquals(true, app.base("permission:exact_alarm:status")!!.value)

        assertEquals(true, app.base("permission:systemSetting")!!.value)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app.main).nextStartedActivity.action)
        assertEquals(true, app.base("permission:desktop:open")!!.value)
        assertTrue(shadowOf(app.main).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        // Methods the channel does not handle answer notImplemented rather than false.
        assertEquals("notImplemented", app.base("permission:camera:status")!!.kind)
    }

    @Test
    fun widgetkitListsAndRefreshesTheAppsWidgets() {
        val app = StartedApp.start()
        val provider = ComponentName(context, CompanionSmallWidgetProvider::class.java)
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        widgets.addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = provider })
        // Binding id 7 to the app's provider gives usage one entry to report.
        widgets.bindAppWidgetId(7, provider)
        val usage = app.base("widgetkit:usage")!!.value as List<*>
        // single fails if the provider is listed twice or not at all.
        val companion = usage.map { it as Map<*, *> }.single { it["clz"] == provider.className }
        assertEquals(listOf(7), (companion["ids"] as IntArray).toList())
        assertEquals(true, app.base("widgetkit:update", mapOf("clz" to provider.className))!!.value)
        // Refresh is an explicit broadcast, addressed to the provider's own component.
        val refresh = shadowOf(context).broadcastIntents.last()
        assertEquals("brimetor.appwidget.refresh", refresh.action)
        assertEquals(provider, refresh.component)
    }

    @Test
    fun dartHearsWhenTheAppGoesToTheBackgroundAndBack() {
        val app = StartedApp.start()
        app.controller.pause().stop()
        // Idling the main looper 700 ms lets tasks scheduled within that time run while the app is
        // stopped, before it comes back.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        app.controller.restart().resume()
        // Three calls in order: the first state, then true on going to the background, then false
        // on coming back.
        assertEquals(listOf(false, true, false), app.dart.callsTo("lifecycle_detector"))
    }
}
