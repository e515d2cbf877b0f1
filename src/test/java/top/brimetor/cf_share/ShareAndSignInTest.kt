/*
 * Runs share and sign-in calls through the cf_share, cf_wechat and cf_tencent channels on a
 * freshly started app. Static answer fields on Tencent, UnionInfo, XhsShareSdk and DouYinOpenApi
 * decide how each library answers, and they are reset after every test. When a target package is
 * absent, calls answer at once with a failure code. When it is installed through the shadow
 * package manager, the tests follow the started activity and hand back its result or open the
 * entry activity, which settles the pending reply.
 */
package top.brimetor.cf_share

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Looper
import app.manifest.ManifestStore
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.fenlavo.suki.StartedApp
import com.tencent.connect.UnionInfo
import com.tencent.tauth.Tencent
import com.xingin.xhssharesdk.core.XhsShareSdk
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.brimetor.cf_share.douyin.DouYinEntryActivity

/** Share and third-party sign-in through the started app's cf_share, cf_wechat and cf_tencent channels. */
@RunWith(RobolectricTestRunner::class)
class ShareAndSignInTest {
    /**
     * JUnit builds a new instance per test, so every test gets its own started app.
     */
    private val app = StartedApp.start().also { ManifestStore.instance.init(it.main, false) }

    @After
    fun resetStandIns() {
        Tencent.loginAnswer = null
        UnionInfo.answer = null
        XhsShareSdk.answerSuccess = false
        // -2 is the error code DouYinOpenApi starts with; tests that need success set 20000.
        DouYinOpenApi.answerErrorCode = -2
    }

    /**
     * Arguments default to an empty map, not null.
     */
    private fun share(method: String, args: Any? = emptyMap<String, Any>()) = app.call("cf_share", method, args)!!.value

    private fun install(pkg: String) = shadowOf(app.main.packageManager)
        .installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })

    /**
     * Always the same file, share.png, so calls overwrite one another and return the same path.
     */
    private fun png() = File(app.main.filesDir, "share.png").apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /**
     * msg is inserted as it is, so it must not contain quotes.
     */
    private fun answer(code: Int, msg: String) = """{"code":$code,"msg":"$msg"}"""

    @Test
    fun wechatShareWithWechatAbsentFailsAndTheAppGoesOn() {
        // What would end the app on a phone: an exception on the main thread after the reply.
        val crashes = mutableListOf<Throwable>()
        // The handler is set on the current thread only and cleared in finally, so later tests
        // keep the default.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            assertEquals(true, share("wechat:init"))
            assertEquals(false, share("wechat:isInstalled"))
            assertEquals(answer(4, "分享失败"), share("wechat:chat_share", mapOf("type" to 0, "content" to "hi")))
            assertEquals(answer(4, "分享失败"), share("wechat:circle_share", mapOf("type" to 2, "title" to "t", "webpageUrl" to "https://example.org")))
            // With no content the share answers code 2 rather than 4.
            assertEquals(answer(2, "参数为空"), share("wechat:chat_share"))
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun qqShareFailsWithQqAbsent() {
        assertEquals(true, share("tencent:init"))
        assertEquals(false, share("tencent:isInstalled"))
        // With the package absent, an image share fails with code 4 before any screen opens.
        assertEquals(answer(4, "分享失败"), share("tencent:chat_share", mapOf("type" to 1, "imageUrl" to png())))
    }

    @Test
    fun qqShareAnswersWithQqsActivityResult() {
        install(Tencent.QQ_PACKAGE)
        val image = png()
        share("tencent:init")
        val reply = app.call("cf_share", "tencent:chat_share", mapOf("type" to 1, "imageUrl" to image), 100)!!
        // An image share is sent with req_type 5 and the local image path.
        assertEquals(5, Tencent.lastShare.getInt("req_type"))
        assertEquals(image, Tencent.lastShare.getString("imageLocalUrl"))
        val qq = shadowOf(app.main).nextStartedActivityForResult
        assertEquals(Tencent.REQUEST_QQ_SHARE, qq.requestCode)
        // Delivering RESULT_OK for the share screen is what answers the pending reply.
        shadowOf(app.main).receiveResult(qq.intent, Activity.RESULT_OK, qq.intent)
        assertEquals(answer(0, ""), reply.await(5000).value)
    }

    @Test
    fun redBookShareNeedsRedBook() {
        val note = mapOf("title" to "t", "content" to "c", "imageUrl" to png())
        assertEquals(true, share("red:init"))
        assertEquals(false, share("red:isInstalled"))
        // Without the package the share answers code 3.
        assertEquals(answer(3, "小红书版本过低"), share("red:share", note))
        install("com.xingin.xhs")
        XhsShareSdk.answerSuccess = true
        // Needs both the package installed and a successful answer from XhsShareSdk.
        assertEquals(answer(0, ""), share("red:share", note))
    }

    @Test
    fun douyinShareAnswersThroughItsEntryActivity() {
        val card = mapOf("type" to 2, "title" to "t", "description" to "d", "html" to "<p>hi</p>")
        assertEquals(true, share("douyin:init"))
        assertEquals(false, share("douyin:isInstalled"))
        // Without the package a share answers code 1.
        assertEquals(answer(1, ""), share("douyin:friend_share", card))
        install(DouYinOpenApi.DOUYIN_PACKAGE)
        DouYinOpenApi.answerErrorCode = 20000
        val reply = app.call("cf_share", "douyin:friend_share", card, 1000)!!
        // The reply is settled only when the entry activity is created from the intent the share
        // started.
        Robolectric.buildActivity(DouYinEntryActivity::class.java, shadowOf(app.main).nextStartedActivity).setup()
        assertEquals(answer(0, ""), reply.await(5000).value)
    }

    @Test
    fun douyinImageShareGoesThroughTheGalleryToItsEntryActivity() {
        share("douyin:init")
        // An image share also answers code 1 while the package is absent.
        assertEquals(answer(1, ""), share("douyin:friend_share", mapOf("type" to 1, "imageUrl" to png())))
        install(DouYinOpenApi.DOUYIN_PACKAGE)
        DouYinOpenApi.answerErrorCode = 20000
        // Two paths to the same file: png() always writes share.png.
        val reply = app.call("cf_share", "douyin:circle_share", mapOf("type" to 1, "imagePaths" to listOf(png(), png())), 1000)!!
        Robolectric.buildActivity(DouYinEntryActivity::class.java, shadowOf(app.main).nextStartedActivity).setup()
        assertEquals(answer(0, ""), reply.await(5000).value)
        // The images are decoded and written to the gallery off the main thread.
        assertEquals(listOf(false, false, false), app.media.insertThreads.map { it == Looper.getMainLooper().thread })
    }

    @Test
    fun wechatSignInAndMiniProgramFailWithWechatAbsent() {
        // Both sign-in calls fail quietly, with an error map or false, when the package is absent.
        assertEquals(mapOf("code" to -1, "message" to "授权失败", "extra" to null), app.call("cf_wechat", "wechat:auth", emptyMap<String, Any>())!!.value)
        assertEquals(false, app.call("cf_wechat", "wechat:openMiniProgram", mapOf("userName" to "gh_0000", "path" to "pages/index"))!!.value)
    }

    @Test
    fun qqSignInFailsWithQqAbsentAndGivesTheIdsWithQq() {
        // Without the package login answers code -1 with null data, starting nothing.
        assertEquals(mapOf("code" to -1, "msg" to "授权失败", "data" to null), app.call("cf_tencent", "tencent:login", emptyMap<String, Any>())!!.value)
        install(Tencent.QQ_PACKAGE)
        Tencent.loginAnswer = JSONObject("""{"access_token":"tok","openid":"oid","expires_in":7776000}""")
        UnionInfo.answer = JSONObject("""{"openid":"oid","unionid":"uid"}""")
        // The reply stays open until the login screen's result comes back.
        val reply = app.call("cf_tencent", "tencent:login", emptyMap<String, Any>(), 100)!!
        val qq = shadowOf(app.main).nextStartedActivityForResult
        assertEquals(Tencent.REQUEST_LOGIN, qq.requestCode)
        shadowOf(app.main).receiveResult(qq.intent, Activity.RESULT_OK, qq.intent)
        // accessToken and openId come from the login answer, and unionId from the UnionInfo
        // answer.
        val ids = mapOf("accessToken" to "tok", "openId" to "oid", "unionId" to "uid", "msg" to "授权成功")
        assertEquals(mapOf("code" to 0, "msg" to "授权成功", "data" to ids), reply.await(5000).value)
    }
}
