// Stand-in for the app's own backend (widget data under /api/widgets/..., /commemorations, reports and uploads), which
// can't be had here. It listens on the loopback address and answers from a data folder: GET <path> sends the file
// <data>/<path>.json as it is, else the file <data>/<path> (images the data points at), else 404; a request with
// header `AESEnable: YES` gets its JSON encrypted with the app's own AES helper. POST <path> appends the body as one
// line to <data>/<path>.posted, prints it and answers as GET does. Each request is printed; tests read the latest
// request's headers from `lastHeaders`.
package backend

import com.fenlavo.suki.http.encrypt
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class StandInBackend(private val data: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The headers of the latest request. */
    @Volatile
    var lastHeaders: Headers? = null
        private set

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
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            File(data, "$path.posted").apply { parentFile?.mkdirs() }.appendText(body.replace("\n", " ") + "\n")
            println("backend: POST body $body")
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
}
