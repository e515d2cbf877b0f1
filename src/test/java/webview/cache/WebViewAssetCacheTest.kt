/*
 * Robolectric tests of the cf_web channel's web view asset cache. Files are registered by urlPath,
 * and a WebViewClient is attached to a web view that webview_flutter holds under an instance id.
 * Requests on the cache's scheme are then answered from those files. attached() must run first in
 * each serving test, because the client is only on the web view after attachWebViewClient
 * succeeds. WebViewAssetCache keeps the registered files and the scheme in static fields, which
 * clear() resets after every test.
 */
package webview.cache

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.fenlavo.suki.StartedApp
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewAssetCacheTest {
    /**
     * JUnit makes a new instance for each test, so each test writes its own temporary file; the
     * served bytes are compared with it byte for byte.
     */
    private val png = File.createTempFile("hero", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }

    @After
    fun clear() {
        WebViewAssetCache.cachedFiles.clear()
        // setSchemeTakesOnlyAValidScheme leaves the scheme as my-cache, and the other tests
        // request cf-file URLs, so it must be set back.
        WebViewAssetCache.scheme = "cf-file"
    }

    /** Starts the app, registers the PNG under spine/hero/a.png and has webview_flutter hold a web view 1 with the cache attached. */
    private fun attached(): Pair<StartedApp, WebView> {
        val app = StartedApp.start()
        val files = listOf(mapOf("urlPath" to "spine/hero/a.png", "path" to png.path, "mimeType" to "image/png"))
        assertEquals("success" to null, app.call("cf_web", "registerCachedFiles", files)!!.let { it.kind to it.value })
        // Before webview_flutter holds a web view under id 1 there is nothing to attach to, and
        // the call answers false.
        assertEquals(false, app.call("cf_web", "attachWebViewClient", mapOf("instanceId" to 1))!!.value)
        val webView = WebView(app.main)
        (app.engine.plugins.get(WebViewFlutterPlugin::class.java) as WebViewFlutterPlugin).instanceManager.instances[1L] = webView
        assertEquals(true, app.call("cf_web", "attachWebViewClient", mapOf("instanceId" to 1))!!.value)
        return app to webView
    }

    private fun request(webView: WebView, url: String, method: String = "GET"): WebResourceResponse {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = method
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // This is the client attachWebViewClient set. It answers every URL these tests ask for, a
        // missing file included, so the !! holds.
        return shadowOf(webView).webViewClient.shouldInterceptRequest(webView, request)!!
    }

    @Test
    fun anAttachedWebViewIsServedTheRegisteredFile() {
        val (_, webView) = attached()
        val served = request(webView, "cf-file://spine/hero/a.png")
        assertEquals(200 to "image/png", served.statusCode to served.mimeType)
        assertArrayEquals(png.readBytes(), served.data.readBytes())
        assertEquals("no-cache", served.responseHeaders["Cache-Control"])
        assertEquals("*", served.responseHeaders["Access-Control-Allow-Origin"])
        val missing = request(webView, "cf-file://spine/hero/b.png")
        assertEquals(404 to "File not found", missing.statusCode to String(missing.data.readBytes()))
        assertEquals(204, request(webView, "cf-file://spine/hero/a.png", "OPTIONS").statusCode)
    }

    @Test
    fun removedFoldersAreNoLongerServed() {
        val (app, webView) = attached()
        // Removing by the folder name hero alone takes out spine/hero/a.png, whose path has hero
        // as its second segment.
        assertEquals("success", app.call("cf_web", "removeCachedFiles", listOf("hero"))!!.kind)
        assertEquals(404, request(webView, "cf-file://spine/hero/a.png").statusCode)
    }

    @Test
    fun setSchemeTakesOnlyAValidScheme() {
        val app = StartedApp.start()
        app.call("cf_web", "setScheme", mapOf("scheme" to "My-Cache"))
        // The scheme is kept in lower case: My-Cache becomes my-cache.
        assertEquals("my-cache", WebViewAssetCache.scheme)
        // A URI scheme must begin with a letter, so 1bad is refused and my-cache stays.
        app.call("cf_web", "setScheme", mapOf("scheme" to "1bad"))
        assertEquals("my-cache", WebViewAssetCache.scheme)
    }
}
