/*
 * Robolectric tests of the cf_upload audit methods: the single image, text and batch checks. Every
 * call merges the bucket credentials with its own arguments. The service's answer is set through
 * CIService's static verdict and score. While verdict is null, each method reports "service
 * unreachable". Both fields are reset after every test so that no state carries over. A call with
 * a bucket field missing, or whose arguments are not a map, gets an error reply with code -1.
 */
package cf.upload

import com.fenlavo.suki.StartedApp
import com.tencent.cos.xml.CIService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuditTest {
    /**
     * The credentials and bucket fields every audit call carries. Tests take out bucketName to
     * make a call invalid.
     */
    private val bucket = mapOf("secretId" to "i", "secretKey" to "k", "token" to "t", "expiredTime" to 1999999999,
        "bucketRegion" to "ap-guangzhou", "bucketName" to "b-1")

    /**
     * Adds the bucket fields to every call. The !! assumes that the channel has a handler.
     */
    private fun StartedApp.audit(method: String, args: Map<String, Any>) = call("cf_upload", method, bucket + args)!!

    @After
    fun noVerdict() {
        // verdict and score are static, shared by every test in the JVM.
        CIService.verdict = null
        CIService.score = 0
    }

    @Test
    fun imageAuditAnswersTheServicesVerdict() {
        val app = StartedApp.start()
        val image = mapOf("filePath" to "img/a.jpg")
        // With no verdict, an image check answers result "-1", score 0 and the error text, and
        // echoes the path as url.
        assertEquals(mapOf("score" to 0, "result" to "-1", "url" to "img/a.jpg", "error" to "service unreachable"),
            app.audit("upload:start_check", image).value)
        CIService.verdict = "1"
        CIService.score = 90
        assertEquals(mapOf("score" to 90, "result" to "1", "url" to "img/a.jpg", "error" to ""),
            app.audit("upload:start_check", image).value)
        // A file name with no extension, in a folder whose name has a dot.
        assertEquals(mapOf("score" to 90, "result" to "1", "url" to "com.app/cat", "error" to ""),
            app.audit("upload:start_check", mapOf("filePath" to "com.app/cat")).value)

        // Map minus a key drops bucketName while keeping the image path.
        val missing = app.call("cf_upload", "upload:start_check", bucket - "bucketName" + image)!!
        assertEquals(listOf("error", "-1"), listOf(missing.kind, missing.code))
        // The arguments are a list rather than a map.
        val notAMap = app.call("cf_upload", "upload:start_check", listOf("img/a.jpg"))!!
        assertEquals(listOf("error", "-1"), listOf(notAMap.kind, notAMap.code))
    }

    @Test
    fun textAndBatchAudits() {
        val app = StartedApp.start()
        val text = mapOf("content" to "hello")
        val batch = mapOf("filePath" to listOf("a.jpg", "b.gif"))
        // When the service cannot be reached, the text check gives an empty jobId and the batch
        // check gives no result list at all.
        assertEquals(mapOf("result" to "-1", "jobId" to "", "error" to "service unreachable"), app.audit("upload:check_txt", text).value)
        assertEquals(mapOf("jobId" to "", "error" to "service unreachable"), app.audit("upload:start_check_batch", batch).value)

        CIService.verdict = "0"
        val checked = app.audit("upload:check_txt", text).value as Map<*, *>
        assertEquals(listOf("0", ""), listOf(checked["result"], checked["error"]))
        // Once the service answers, the text check carries a non-empty jobId.
        assertTrue((checked["jobId"] as String).isNotEmpty())
        // The batch answers one entry per path, in order. Each has score 0 because only the
        // verdict was set in this test.
        val images = (app.audit("upload:start_check_batch", batch).value as Map<*, *>)["result"] as List<*>
        assertEquals(listOf(mapOf("score" to 0, "url" to "a.jpg", "result" to "0", "error" to ""),
            mapOf("score" to 0, "url" to "b.gif", "result" to "0", "error" to "")), images)
    }

    @Test
    fun aRefusedCallLeavesTheAuditInFlightItsAnswer() {
        val app = StartedApp.start()
        CIService.verdict = "0"
        // Many images keep the service's answer on its way while the refused call comes in.
        val inFlight = StartedApp.Reply()
        // callPlatform returns without waiting, and inFlight is filled later. Twenty thousand
        // paths keep the batch running while the next call arrives.
        app.messenger.callPlatform("cf_upload", "upload:start_check_batch", bucket + mapOf("filePath" to List(20000) { "$it.jpg" }), inFlight)
        val refused = app.call("cf_upload", "upload:start_check", bucket - "bucketName" + mapOf("filePath" to "a.jpg"))!!
        // The batch still delivers all 20000 entries within 5 seconds: refusing the other call did
        // not cut it short.
        assertEquals(20000, ((inFlight.await(5000).value as Map<*, *>)["result"] as List<*>).size)
        assertEquals(listOf("error", "-1"), listOf(refused.kind, refused.code))
    }
}
