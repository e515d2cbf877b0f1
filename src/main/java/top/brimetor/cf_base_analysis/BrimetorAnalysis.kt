/*
 * Reporting provider that starts once through its companion launcher and turns each tracked event
 * into one UTF-8 line. When a batch is sent, buildPayload wraps those lines as plain strings in a
 * JSON object under "datas". The upload address is read from remote config on every access.
 */
package top.brimetor.cf_base_analysis

import config.RemoteConfig
import org.json.JSONArray
import org.json.JSONObject

class BrimetorAnalysis : AnalysisProvider() {

    companion object Launcher {
        private var started = false
        fun launch() {
            // A repeat call after the first launch returns here without creating another instance.
            if (started) return
            BrimetorAnalysis().start()
            started = true
        }
    }

    override val moduleName: String get() = "BrimetorAnalysis"

    override fun buildPayload(data: Array<ByteArray>): JSONObject {
        val json = JSONObject()
        val array = JSONArray()
        data.forEach {
            array.put(String(it, Charsets.UTF_8))
        }
        json.put("datas", array)
        return json
    }

    override val reportUrl: String get() = RemoteConfig.getInstance().getString("brimetor/report_url","") ?: ""

    override fun trackEvent(name: String, args: Map<String, Any?>?) {
        // Example: name "open" with args {a=1, b=null} is pushed as
        // "open__<millis>__a::1&&b::null"; null args leave the part after the last "__" empty.
        val eventValues = args?.map { (k, v) -> "$k::$v" }?.joinToString("&&") ?: ""
        reporter?.push("${name}__${System.currentTimeMillis()}__$eventValues".toUtf8Bytes())
    }


}
