/*
 * Exercises the cf_ali_pay, cf_alipay_auth and cf_wechat_pay channels on a started app and
 * compares their answer maps. The answers that PayTask and AuthTask give are static fields set per
 * test and cleared afterwards. Installing a package through the shadow package manager switches a
 * channel from its not-installed reply to actually calling the payment library. One test records
 * every answer a call receives, so a second answer for the same call would show up.
 */
package pay

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import app.manifest.ManifestStore
import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import com.fenlavo.suki.StartedApp
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pub.brimetor.top.cf_ali_pay.CfAliPayPlugin

/** Alipay pay and auth, WeChat pay, through the started app's cf_ali_pay, cf_alipay_auth and cf_wechat_pay channels. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    /**
     * JUnit builds a new instance per test, so every test gets a freshly started app.
     */
    private val app = StartedApp.start().also { ManifestStore.instance.init(it.main, false) }
    /**
     * What PayTask and AuthTask give when no answer is set, as the first payment and authorisation
     * calls show.
     */
    private val cancelled = mapOf("resultStatus" to "6001", "memo" to "", "result" to "")
    private val done = mapOf("resultStatus" to "9000", "memo" to "", "result" to "ok")

    /**
     * The answers are static, so they are cleared to keep one test's answer out of the next.
     */
    @After
    fun resetStandIns() {
        PayTask.answer = null
        AuthTask.answer = null
    }

    /**
     * The map every channel answers with; resultCode and resultData stay empty when the payment
     * library was never consulted.
     */
    private fun reply(success: Boolean, code: Int, msg: String, resultCode: String = "", data: Map<String, Any> = emptyMap()) =
        mapOf("success" to success, "errorCode" to code, "msg" to msg, "resultCode" to resultCode, "resultData" to data)

    @Test
    fun alipayPaymentNeedsAlipayAndReportsItsAnswer() {
        val order = mapOf("orderId" to "o1", "data" to "app_id=1&biz_content=x&sign=s")
        assertEquals(false, app.call("cf_ali_pay", "pay:isInstalled", emptyMap<String, Any>())!!.value)
        // Before the package is installed, pay answers -4 without calling PayTask.
        assertEquals(reply(false, -4, "未安装支付宝"), app.call("cf_ali_pay", "pay:pay", order)!!.value)
        shadowOf(app.main.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.eg.android.AlipayGphone"; applicationInfo = ApplicationInfo().apply { packageName = "com.eg.android.AlipayGphone" }
        })
        // With no answer set the payment comes back cancelled: -2 with resultCode 6001 and the
        // cancelled map as data.
        assertEquals(reply(false, -2, "取消支付", "6001", cancelled), app.call("cf_ali_pay", "pay:pay", order)!!.value)
        PayTask.answer = done
        assertEquals(reply(true, 0, "支付成功", "9000", done), app.call("cf_ali_pay", "pay:pay", order)!!.value)
    }

    /** Every answer one call got (Flutter throws on a second). */
    private class Answers : MethodChannel.Result {
        val all = mutableListOf<Any?>()
        /**
         * Each callback only records, so the size of all shows how many times the call was
         * answered.
         */
        override fun success(result: Any?) { all.add(result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { all.add(errorCode) }
        override fun notImplemented() { all.add("notImplemented") }
    }

    @Test
    fun alipayPaymentIsAnsweredOnlyOnceWhenTheActivityResumes() {
        val order = mapOf("orderId" to "o1", "data" to "app_id=1&biz_content=x&sign=s")
        // A configuration change, as Flutter hands it on: cf_ali_pay then answers a pending payment on resume.
        val plugin = app.engine.plugins.get(CfAliPayPlugin::class.java) as ActivityAware
        // Detaching and reattaching for a configuration change puts the plugin where it answers a
        // pending payment on resume.
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(app.engine.plugins.activityBinding())
        val absent = Answers()
        app.messenger.callPlatform("cf_ali_pay", "pay:pay", order, absent)
        // The resume after an answer already given must not answer again; the list must hold
        // exactly one reply.
        app.controller.pause().resume()
        assertEquals(listOf(reply(false, -4, "未安装支付宝")), absent.all)
        shadowOf(app.main.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.eg.android.AlipayGphone"; applicationInfo = ApplicationInfo().apply { packageName = "com.eg.android.AlipayGphone" }
        })
        // Alipay's payment throws (its copy of the answer fails).
        PayTask.answer = object : AbstractMap<String, String>() {
            // Reading entries throws, so any copy or iteration of the answer fails with
            // IllegalStateException.
            override val entries: Set<Map.Entry<String, String>> get() = throw IllegalStateException("payment service gone")
        }
        val thrown = Answers()
        app.messenger.callPlatform("cf_ali_pay", "pay:pay", order, thrown)
        val end = System.currentTimeMillis() + 5000
        // Idles the main looper every 5 ms, for up to 5 s, so an answer posted to it is delivered.
        while (thrown.all.isEmpty() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(5) }
        app.controller.pause().resume()
        // The throw becomes one -3 answer, and the following resume adds none.
        assertEquals(listOf(reply(false, -3, "支付异常")), thrown.all)
    }

    @Test
    fun alipayAuthorizationReportsAlipaysAnswer() {
        val info = mapOf("auth_info" to "apiname=com.alipay.account.auth")
        // Authorisation reports cancellation as -2 with resultCode 6001 when AuthTask has no
        // answer set.
        assertEquals(reply(false, -2, "取消授权", "6001", cancelled), app.call("cf_alipay_auth", "auth", info)!!.value)
        AuthTask.answer = done
        assertEquals(reply(true, 0, "授权成功", "9000", done), app.call("cf_alipay_auth", "auth", info)!!.value)
        // With no auth_info the call ends in an error whose details still carry a reply map with
        // code 0.
        val missing = app.call("cf_alipay_auth", "auth", emptyMap<String, Any>())!!
        assertEquals(listOf("error", "Missing argument: auth_info"), listOf(missing.code, missing.message))
        assertEquals(reply(false, 0, "Missing argument: auth_info"), missing.details)
    }

    @Test
    fun wechatPaymentWithWechatAbsentSaysSo() {
        val order = """{"appid":"wx0","partnerid":"1","prepayid":"p","package":"Sign=WXPay","noncestr":"n","timestamp":"1","sign":"s"}"""
        assertEquals(false, app.call("cf_wechat_pay", "pay:isInstalled", emptyMap<String, Any>())!!.value)
        // Not installed gives -1 with resultCode "-1".
        assertEquals(reply(false, -1, "未监测到微信", "-1"), app.call("cf_wechat_pay", "pay:pay", mapOf("orderId" to "o1", "data" to order))!!.value)
        // Incomplete order data gets a parameter error even though the app is absent, so the
        // parameters are checked before the install check.
        val unsigned = app.call("cf_wechat_pay", "pay:pay", mapOf("orderId" to "o1", "data" to """{"appid":"wx0","partnerid":"1"}"""))!!
        assertEquals(listOf("-1", "发起微信支付失败--->参数不完整 参数不完整"), listOf(unsigned.code, unsigned.message))
    }
}
