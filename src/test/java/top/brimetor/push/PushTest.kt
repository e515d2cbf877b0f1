/*
 * Robolectric tests of the push path. Each test starts the app with StartedApp and plays JPush's
 * messages to the app's receiver as broadcasts. It then checks what reached Dart through
 * app.dart.callsTo and, for registrations, what was posted to a StandInBackend whose URL is
 * written into the manifest store. The click test runs PushClickBridgeActivity, follows the intent
 * it starts into MainActivity, and checks that the opened notification is told to Dart both on a
 * cold start and on a new intent. HonorPushClient and EMClient keep static state, so resetStandIns
 * clears it after every test.
 */
package top.brimetor.push

import android.content.Intent
import app.deviceinfo.DeviceSync
import top.brimetor.cf_base_deviceinfo.DeviceInfo
import backend.StandInBackend
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.StartedApp
import com.hihonor.push.sdk.HonorPushClient
import com.hyphenate.chat.EMClient
import com.tencent.mmkv.MMKV
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import top.brimetor.push.receiver.CFPushMessageReceiver

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /** What JPush's service hands the app's receiver. */
    private fun broadcast(vararg extras: Pair<String, Any>) {
        val intent = Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage("com.fenlavo.suki")
        // Booleans stay boolean extras because the receiver reads isOn with getBooleanExtra, which
        // would give its default false for a String. Every other value becomes a String for
        // getStringExtra, so "token" to "t1" arrives as "t1".
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v.toString()) }
        RuntimeEnvironment.getApplication().sendBroadcast(intent)
        StartedApp.Reply().await(300)
    }

    @After
    fun resetStandIns() {
        // These fields are static and the Honor test sets them; without this reset, supported =
        // true and the token h1 would carry into whichever test runs next.
        HonorPushClient.supported = false
        HonorPushClient.token = null
        EMClient.honorPushTokens.clear()
    }

    @Test
    fun registrationReachesDartAndWithAUserIdTheServer() {
        val app = StartedApp.start()
        app.call("cf_base_manifest", "initOK", mapOf("multi" to false))
        // The backend appends each POST to <data>/<path>.posted, so it works on a temporary copy
        // of the console data rather than on the files under src/test.
        val data = Files.createTempDirectory("backend").toFile()
        File("src/test/console-data").copyRecursively(data)
        val backend = StandInBackend(data)
        // Points push/url in the manifest store at the backend, which is where the reports below
        // arrive.
        MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE).encode("push/url", backend.url)
        // Read afresh on each call, so it sees the calls made since.
        val registrations = { app.dart.callsTo("onRegistration") }
        // Each broadcast posts its report on its own coroutine: wait for one before the next, so they come in order.
        val awaitPosts = { n: Int ->
            val end = System.currentTimeMillis() + 10000
            while (backend.posted.size < n && System.currentTimeMillis() < end) StartedApp.Reply().await(50)
        }

        broadcast("type" to "register", "token" to "t1")
        // No user id is stored yet, so Dart is told the token with userId "".
        assertEquals(listOf(mapOf("token" to "t1", "userId" to "")), registrations())
        // The wait gives a report time to arrive, so the empty list below means none was sent
        // without a user id, not that one was still on its way.
        StartedApp.Reply().await(500)
        assertTrue(backend.posted.isEmpty())

        // From here on the registration carries u1 from the multi-process push_store and is
        // reported to the backend.
        MMKV.mmkvWithID("push_store", MMKV.MULTI_PROCESS_MODE).encode("user_id", "u1")
        broadcast("type" to "register", "token" to "t1")
        assertEquals(mapOf("token" to "t1", "userId" to "u1"), registrations().last())
        // awaitPosts gives up after 10 s even if fewer posts came, so a missing report shows as a
        // failing assertion further on rather than as a hang.
        awaitPosts(1)
        // A settings message changes no token, yet Dart is told the registration again and a
        // second report follows.
        broadcast("type" to "settings", "isOn" to true)
        assertEquals(mapOf("token" to "t1", "userId" to "u1"), registrations().last())
        awaitPosts(2)
        val bodies = backend.posted.map { assertEquals("devices/report", it.path); JSONObject(it.body) }
        // The first report went out before the settings message, with push_enable false; after
        // isOn true the second has true.
        assertEquals(listOf(false, true), bodies.map { it.getBoolean("push_enable") })
        val body = bodies[0]
        assertEquals(listOf("suki", "android", "u1", "normal", "im", "t1", DeviceInfo.getDeviceId()),
            listOf("biz", "os", "user_id", "push_token_type", "push_token_channel", "push_token", "device_id").map { body.getString(it) })
        assertTrue(body.has("brand"))

        // A blank token is neither kept, told nor sent.
        broadcast("type" to "register", "token" to " ")
        // Still three calls: two registrations and the one the settings message caused, so the
        // blank token added none.
        assertEquals(3, registrations().size)
        assertEquals("t1", DeviceSync.getPushToken())
        StartedApp.Reply().await(500)
        assertEquals(2, backend.posted.size)
        backend.stop()
    }

    @Test
    fun arrivedNotificationReachesDart() {
        val app = StartedApp.start()
        // Each of the four fields reaches Dart under the name it was broadcast with, and extras
        // stays the string "{}".
        broadcast("type" to "notification", "msgId" to "m1", "title" to "t", "content" to "c", "extras" to "{}")
        assertEquals(listOf(mapOf("msgId" to "m1", "title" to "t", "content" to "c", "extras" to "{}")),
            app.dart.callsTo("onNotificationArrived"))
    }

    @Test
    fun notificationClickOpensTheAppAndReachesDart() {
        val app = StartedApp.start()
        // Runs the bridge activity on the given extras, requires it to finish itself at once, and
        // returns the intent it started.
        val click = { extras: Intent ->
            val bridge = Robolectric.buildActivity(PushClickBridgeActivity::class.java, extras).setup().get()
            assertTrue(bridge.isFinishing)
            shadowOf(bridge).nextStartedActivity
        }
        // The msg_id inside JMessageExtra's n_extras and the data extra are merged into one JSON
        // string, notification_data, on an intent for MainActivity.
        val opened = click(Intent().putExtra("JMessageExtra", """{"n_extras":{"msg_id":"m1"}}""").putExtra("data", "d1"))
        assertEquals("com.fenlavo.suki.MainActivity", opened.component!!.className)
        assertEquals("""{"msg_id":"m1","data":"d1"}""", opened.getStringExtra("notification_data"))

        // A cold start: the app's activity is gone and the click starts it.
        app.controller.pause().stop().destroy()
        val cold = Robolectric.buildActivity(MainActivity::class.java, opened).setup()
        try {
            // On the cold start Dart is told once, with msg_id renamed to msgId next to data.
            assertEquals(listOf(mapOf("data" to "d1", "msgId" to "m1")), app.dart.callsTo("onNotificationOpened"))
            // Running: the click comes as a new intent; no JMessageExtra gives an empty message id.
            cold.newIntent(click(Intent().putExtra("data", "d2")))
            assertEquals(mapOf("data" to "d2", "msgId" to ""), app.dart.callsTo("onNotificationOpened").last())
            // The same intent dispatched a second time tells nobody again.
            val again = Intent().putExtra("notification_data", """{"msg_id":"m3","data":"d3"}""")
            // Goes straight to the dispatcher with a ready notification_data, skipping the bridge;
            // both calls get the same Intent object.
            repeat(2) { CFPushMessageReceiver.dispatchNotificationIntent(again) }
            assertEquals(1, app.dart.callsTo("onNotificationOpened").count { it == mapOf("data" to "d3", "msgId" to "m3") })
        } finally {
            // The cold activity is torn down even when an assertion fails, so it does not outlive
            // the test.
            cold.pause().stop().destroy()
        }
    }

    @Test
    fun honorPushTokenReachesTheImServerOnHonorDevicesOnly() {
        val app = StartedApp.start()
        HonorPushClient.supported = true
        HonorPushClient.token = "h1"
        // Even with HonorPushClient supported and holding h1, login hands over no token while the
        // manufacturer is Robolectric's default rather than HONOR.
        assertEquals(true, app.call("cf_im", "loginSuccess", emptyMap<String, Any>())!!.value)
        assertEquals(emptyList<String>(), EMClient.honorPushTokens)
        // Only with the manufacturer set to HONOR does the next login pass h1 to EMClient.
        ShadowBuild.setManufacturer("HONOR")
        assertEquals(true, app.call("cf_im", "loginSuccess", emptyMap<String, Any>())!!.value)
        assertEquals(listOf("h1"), EMClient.honorPushTokens)
    }
}
