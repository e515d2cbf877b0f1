/*
 * Sends real requests through NetworkConfigs and the app's own OkHttp client to a StandInBackend
 * serving files from a temp directory. A test writes an answer file under the data directory,
 * makes the call and then reads what the backend recorded: posted bodies and the last request
 * headers. Before each test the "manifest" MMKV store is pointed at the backend with RSA
 * encryption on, so the tests show which traffic skips encryption and how encrypted answers are
 * checked.
 */
package network

import app.client.ServiceClient
import app.http.interceptor.EncryptionInterceptor
import app.manifest.ManifestStore
import backend.StandInBackend
import com.tencent.mmkv.MMKV
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.brimetor.cf_net.response.ApiResponse
import top.brimetor.push.http.ReportApi

@RunWith(RobolectricTestRunner::class)
class NetworkConfigsTest {
    companion object {
        /**
         * One data directory and backend for the whole class; each test writes only the files it
         * needs into it.
         */
        private val data: File = Files.createTempDirectory("backend").toFile()
        private val backend = StandInBackend(data)

        /**
         * Stops the shared backend once, after every test has run.
         */
        @AfterClass
        @JvmStatic
        fun stop() = backend.stop()
    }

    @Before
    fun settings() {
        // The store must be initialised before MMKV values are written, and this runs before every
        // test so each call reads these urls.
        ManifestStore.instance.init(RuntimeEnvironment.getApplication(), false)
        MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE).apply {
            encode("api/url", backend.url)
            // Push calls get their own base url, so the report path resolves to
            // push/devices/report on the backend.
            encode("push/url", backend.url + "push/")
            encode("api/encrypt", "rsa")
        }
    }

    private fun report(answer: String): ApiResponse<Any?> {
        File(data, "push/devices").mkdirs()
        // The backend answers the report POST with this file's contents, so each test chooses the
        // server's reply.
        File(data, "push/devices/report.json").writeText(answer)
        // reportDevice suspends, so runBlocking waits for the whole round trip.
        return runBlocking {
            NetworkConfigs.create(ReportApi::class.java).reportDevice(mapOf("user_id" to "u1", "push_token" to "t1"))
        }
    }

    @Test
    fun reportReachesPushServerPlainWithItsHeaders() {
        val response = report("""{"code":200,"msg":"","data":null}""")

        assertTrue(response.successful())
        assertEquals(200, response.code)
        assertEquals("", response.msg)
        // The backend appends each posted body as a line to report.posted; the last line is this
        // call's body.
        val posted = JSONObject(File(data, "push/devices/report.posted").readLines().last())
        assertEquals("u1", posted.getString("user_id"))
        assertEquals("t1", posted.getString("push_token"))
        val headers = backend.lastHeaders!!
        assertEquals("push", headers.getFirst("businessType"))
        // Even with api/encrypt set to rsa, push traffic goes plain: useAes is false and neither
        // encryption header is sent.
        assertEquals("false", headers.getFirst("useAes"))
        assertEquals("application/json; charset=UTF-8", headers.getFirst("Content-Type"))
        assertNull(headers.getFirst("AESEnable"))
        assertNull(headers.getFirst("X-Encryption-Key"))
    }

    /** The app's own HTTP client, as ServiceClient builds it from the config. */
    private fun client() = ServiceClient().buildHttpClient(NetworkConfigs.current())

    /**
     * The useAes header lets each call ask for encryption or not.
     */
    private fun request(path: String, useAes: Boolean) =
        Request.Builder().url(backend.url + path).header("useAes", useAes.toString()).build()

    @Test
    fun answersThatAreEmptyOrNotEncryptedReachTheCallerWhole() {
        File(data, "page.html").writeText("<html>busy</html>")
        File(data, "empty.txt").writeText("")

        // An answer that is not encrypted is passed through whole even when the request asked for
        // encryption.
        assertEquals("<html>busy</html>", client().newCall(request("page.html", true)).execute().body!!.string())
        assertEquals("", client().newCall(request("empty.txt", true)).execute().body!!.string())
        // An empty body survives both with and without the encryption request.
        assertEquals("", client().newCall(request("empty.txt", false)).execute().body!!.string())
    }

    @Test
    fun anEncryptedAnswerWhoseSignatureDoesNotVerifyFailsTheCall() {
        // The server's part: the answer encrypted with the request's key, under a signature that isn't the server's.
        val server = Interceptor { chain ->
            val key = (chain.request().tag(Any::class.java) as Map<*, *>)["randomKey"] as String
            // This interceptor is added after the app's own ones, so it answers without calling
            // proceed; the app's encryption step has already tagged the request with the map that
            // holds randomKey.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("X-Encryption-Sign", "AAAA")
                .body(EncryptionInterceptor().encryptAes("""{"code":200}""", key).toResponseBody())
                .build()
        }
        val call = client().newBuilder().addInterceptor(server).build().newCall(request("page.html", true))

        // The failure surfaces as an IOException from execute rather than as a body.
        assertTrue(runCatching { call.execute() }.exceptionOrNull() is IOException)
    }
}
