// Stand-in for the app's own backend (widget data under /api/widgets/..., /commemorations, reports and uploads), which
// can't be had here. It listens on the loopback address and answers from a data folder: GET <path> sends the file
// <data>/<path>.json as it is, else the file <data>/<path> (images the data points at), else 404; a request with
// header `AESEnable: YES` gets its JSON encrypted with the app's own AES helper. POST <path> takes the body (an
// `AESEnable: YES` body decrypted with the analysis reports' key), answers 400 to a JSON body that doesn't parse,
// appends it as one line to <data>/<path>.posted, prints it and answers as GET does. POST /clog/upload (the log
// upload, multipart) saves its `file` part as <data>/clog/<biz>/<deviceid>/<file name>, or answers 400 without one.
// Each request is printed; tests read the latest request's headers from `lastHeaders` and every POST from `posted`.
package backend

import com.fenlavo.suki.http.decrypt
import com.fenlavo.suki.http.encrypt
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONTokener

class StandInBackend(private val data: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The headers of the latest request. */
    @Volatile
    var lastHeaders: Headers? = null
        private set

    /** One POST as it arrived: path, query, the AESEnable header and the (decrypted) body. */
    data class Posted(val path: String, val query: String?, val aes: String?, val body: String)

    val posted = CopyOnWriteArrayList<Posted>()

    /** The base URL, ending in `/`. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        lastHeaders = exchange.requestHeaders
        if (exchange.requestMethod == "POST") {
            val bytes = exchange.requestBody.readBytes()
            if (path == "clog/upload") return upload(exchange, bytes)
            val aesHeader = exchange.requestHeaders.getFirst("AESEnable")
            var body = bytes.toString(Charsets.UTF_8)
            if (aesHeader == "YES") body = decrypt(body, "AES/CBC/PKCS7Padding", SecretKeySpec(REPORT_KEY, "AES"), IvParameterSpec(REPORT_KEY))
            println("backend: POST body ${body.replace("\n", "")}")
            val json = exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("json")
            if (json && runCatching { JSONTokener(body).nextValue() }.isFailure) {
                exchange.sendResponseHeaders(400, -1)
                return
            }
            posted.add(Posted(path, exchange.requestURI.rawQuery, aesHeader, body))
            File(data, "$path.posted").apply { parentFile?.mkdirs() }.appendText(body.replace("\n", " ") + "\n")
        }
        val json = File(data, "$path.json")
        val file = if (json.isFile) json else File(data, path).takeIf { it.isFile }
        val aes = exchange.requestHeaders.getFirst("AESEnable") == "YES"
        println("backend: ${exchange.requestMethod} ${exchange.requestURI}${if (aes) " (AES)" else ""} -> ${if (file == null) 404 else 200}")
        if (file == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val body = if (file === json && aes) encrypt(json.readText()).toByteArray() else file.readBytes()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    /** Saves the multipart body's `file` part under clog/<biz>/<deviceid>/. */
    private fun upload(exchange: HttpExchange, body: ByteArray) {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "")
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split("--$boundary").firstOrNull { "name=\"file\"" in it.substringBefore("\r\n\r\n") }
        val name = part?.let { Regex("filename=\"([^\"]+)\"").find(it)?.groupValues?.get(1) }
        val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        println("backend: POST ${exchange.requestURI} file ${name ?: "missing"}")
        if (boundary.isEmpty() || part == null || name == null) {
            exchange.sendResponseHeaders(400, -1)
            return
        }
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        File(data, "clog/${query["biz"]}/${query["deviceid"]}/$name").apply { parentFile?.mkdirs() }.writeBytes(content)
        exchange.sendResponseHeaders(200, -1)
    }

    companion object {
        /** The key (and IV) the analysis reports are encrypted with. */
        private val REPORT_KEY = "YOUR_AES_KEY_16B".toByteArray()
    }
}
