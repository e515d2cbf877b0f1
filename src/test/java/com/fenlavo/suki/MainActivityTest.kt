/*
 * Robolectric tests of the platform side of the app's method channels. commonChannel opens the
 * home and settings screens, broadcasts a widget refresh, opens the mall only after its SDK is
 * initialised, and runs a media picker. The setting channel sets the launcher badge, and the
 * kuaishou channel shares an image. Each test starts the app with StartedApp, calls a channel
 * through it, and reads back the intents, broadcasts and replies Robolectric recorded. The
 * screenshot test also relies on MediaStoreProvider: adding a row notifies observers, and idling
 * the main looper lets the app react.
 */
package com.fenlavo.suki

import ad.fullscreen.FullScreenAdHelper
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.log.AppConfigStore
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI
import ecmall.EcMallSdk
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Writes a 4x4 PNG at path under the cache folder, making parent folders first, so picker and
     * share code get a real image; a name ending in .mp4 still holds PNG bytes.
     */
    private fun png(path: String) = File(context.cacheDir, path).apply {
        parentFile!!.mkdirs()
        outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun commonChannelOpensScreensAndRefreshesWidgets() {
        val app = StartedApp.start()
        assertEquals("success", app.call("app.suki/commonChannel", "toDesktop")!!.kind)
        val home = shadowOf(app.main).nextStartedActivity
        assertTrue(home.action == Intent.ACTION_MAIN && home.hasCategory(Intent.CATEGORY_HOME) && home.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("success", app.call("app.suki/commonChannel", "openAppSettings")!!.kind)
        val settings = shadowOf(app.main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:com.fenlavo.suki"), settings.data)
        assertEquals(true, app.call("app.suki/commonChannel", "refreshTodayMoodWidget")!!.value)
        // The refresh is a broadcast to NormalAppWidgetRequestBroadcastReceiver that names the
        // provider to refresh in an extra.
        val refresh = shadowOf(context).broadcastIntents.last()
        assertEquals("action_request_widget_data", refresh.action)
        assertEquals("TodayMoodMediumWidgetProvider", refresh.getStringExtra("provider"))
        assertEquals(".appwidget.receiver.NormalAppWidgetRequestBroadcastReceiver", refresh.component!!.shortClassName)
    }

    @Test
    fun theMallOpensOnlyOnceItsSdkIsInitialised() {
        val app = StartedApp.start()
        // openMallCalls is shared static state, so only its change from this starting value is
        // checked.
        val before = FullScreenAdHelper.openMallCalls
        assertEquals("success", app.call("app.suki/commonChannel", "initNativeEcMall")!!.kind)
        // Before EcMallSdk.initialized is set, openNativeEcMall still answers success but opens
        // nothing.
        assertEquals("success", app.call("app.suki/commonChannel", "openNativeEcMall")!!.kind)
        assertEquals(before, FullScreenAdHelper.openMallCalls)
        EcMallSdk.initialized = true
        try {
            assertEquals("success", app.call("app.suki/commonChannel", "openNativeEcMall")!!.kind)
            assertEquals(before + 1, FullScreenAdHelper.openMallCalls)
        } finally {
            EcMallSdk.initialized = false
        }
    }

    @Test
    fun thePickerAnswersWithTheFilesOrNullOrTooMany() {
        val app = StartedApp.start()
        val args = mapOf("isMultiple" to true, "mediaType" to 1, "maxAssets" to 2)
        // Starts the picker through the channel without waiting and checks the launched intent
        // (request code 10001, images, multiple allowed). It then feeds back a result whose
        // ClipData holds the files and waits up to 5 s for the reply.
        fun pick(resultCode: Int, vararg files: File): StartedApp.Reply {
            val reply = StartedApp.Reply()
            app.messenger.callPlatform("app.suki/commonChannel", "openMediaPicker", args, reply)
            val started = shadowOf(app.main).nextStartedActivityForResult
            assertEquals(10001, started.requestCode)
            assertEquals(Intent.ACTION_PICK, started.intent.action)
            assertEquals("image/*", started.intent.type)
            assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
            val data = Intent().apply {
                // The first file makes the ClipData and the rest are added as items; with no
                // files, the result intent has no ClipData at all.
                if (files.isNotEmpty()) clipData = ClipData.newRawUri("", Uri.fromFile(files[0])).also { clip ->
                    files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
                }
            }
            shadowOf(app.main).receiveResult(started.intent, resultCode, data)
            return reply.await(5000)
        }
        val (a, b, c) = listOf("a.jpg", "b.mp4", "c.jpg").map { png(it) }
        // The reply is a JSON array of filePath/fileType objects. Both files hold PNG bytes, so
        // b.mp4 being a video shows the type follows the extension.
        val picked = JSONArray(pick(Activity.RESULT_OK, a, b).value as String)
        assertEquals(a.path, picked.getJSONObject(0).getString("filePath"))
        assertEquals("image", picked.getJSONObject(0).getString("fileType"))
        assertEquals("video", picked.getJSONObject(1).getString("fileType"))
        // A cancelled pick answers null.
        assertNull(pick(Activity.RESULT_CANCELED).value)
        // Three files against maxAssets 2 answer an error whose code is LIMIT_EXCEEDED.
        val tooMany = pick(Activity.RESULT_OK, a, b, c)
        assertEquals("LIMIT_EXCEEDED", tooMany.code)
        assertEquals("选择的图片数量超过限制，最多选择2张", tooMany.message)
    }

    @Test
    fun aNewScreenshotGoesToDartOnceAndOnlyAfterPermission() {
        AppConfigStore.setPrivacyAgreed(true)
        var answer = false
        // A Dart side that records requestPermissionStorage and answers it with answer, granting
        // READ_MEDIA_IMAGES first when that is true. Every other method goes to the default
        // handling.
        val dart = object : StartedApp.Dart() {
            override fun onMethodCall(channel: String, call: MethodCall, result: MethodChannel.Result) {
                if (call.method != "requestPermissionStorage") return super.onMethodCall(channel, call, result)
                calls.add(channel to call)
                if (answer) shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
                result.success(answer)
            }
        }
        val app = StartedApp.start(dart)
        val shot = png("Screenshots/s1.png")
        // A file under Screenshots becomes a new row; idling 600 ms lets the change notification
        // reach the app and run.
        app.media.addImage(shot)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // Without the permission the app asks once and sends nothing.
        assertEquals(1, dart.callsTo("requestPermissionStorage").size)
        assertTrue(dart.callsTo("screenShotTook").isEmpty())
        answer = true
        app.media.addImage(shot)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        // A Reply nobody answers serves as a timed 1 s wait, so work off the main thread can
        // finish.
        StartedApp.Reply().await(1000)
        val sent = dart.callsTo("screenShotTook")
        assertEquals(1, sent.size)
        // The screenshot reaches Dart as raw bytes, and its first two match the PNG that png
        // wrote.
        val image = (sent[0] as Map<*, *>)["image"] as ByteArray
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), image.copyOf(2))
        // The same path once more, and a picture that isn't a screenshot: nothing more.
        app.media.addImage(shot)
        // The picture is taken at 1000 ms and added at 5 s, long before the screenshot's own
        // times.
        app.media.addImage(png("DCIM/cat.png"), taken = 1000, added = 5)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        StartedApp.Reply().await(500)
        assertEquals(1, dart.callsTo("screenShotTook").size)
    }

    @Test
    fun setBadgeTellsTheLauncher() {
        val app = StartedApp.start()
        // setBadge answers true once it has broadcast BADGE_COUNT_UPDATE with the count, the
        // package and the SplashActivity class.
        assertEquals(true, app.call("app.suki/setting", "setBadge", mapOf("badgeNum" to 3))!!.value)
        val badge = shadowOf(context).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(3, badge.getIntExtra("badge_count", -1))
        assertEquals("com.fenlavo.suki", badge.getStringExtra("badge_count_package_name"))
        assertEquals("com.fenlavo.suki.SplashActivity", badge.getStringExtra("badge_count_class_name"))
        // Without badgeNum the call answers an error.
        assertEquals("error", app.call("app.suki/setting", "setBadge", emptyMap<String, Any>())!!.kind)
    }

    @Test
    fun kuaishouShareCopiesTheImageToTheGalleryForTheSdk() {
        val app = StartedApp.start()
        assertEquals(true, app.call("app.suki/kuaishou", "init")!!.value)
        // A share with no arguments answers a JSON string with code 2 instead of an error.
        assertEquals("""{"code":2,"msg":"参数异常，没有找到可分享的图片"}""", app.call("app.suki/kuaishou", "share", emptyMap<String, Any>())!!.value)
        // lastReq is cleared so the poll below only sees this share's request.
        KwaiOpenAPI.lastReq = null
        val reply = StartedApp.Reply()
        app.messenger.callPlatform("app.suki/kuaishou", "share", mapOf("type" to 1, "imageUrl" to png("a.png").path), reply)
        val end = System.currentTimeMillis() + 5000
        // The request arrives asynchronously, so the test polls lastReq every 20 ms for up to 5 s
        // before reading it.
        while (KwaiOpenAPI.lastReq == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val req = KwaiOpenAPI.lastReq as SinglePicturePublish.Req
        val asset = File(req.mediaInfo.mMultiMediaAssets.single())
        // The share request gets a copy in the Pictures folder, where MediaStoreProvider's insert
        // puts files, not the cache path that was passed in.
        assertTrue(asset.path, asset.isFile && "Pictures" in asset.path)
        assertEquals("""{"code":1,"msg":""}""", reply.await(5000).value)
    }
}
