/*
 * Provider for user-property updates that keeps its own queue, persisted in MMKV, and sends one
 * record at a time. trackUserProperties builds a record with a random id, appends it to the stored
 * JSON array and calls flushQueue, which pushes the head of the queue to the reporter. When an
 * upload is acknowledged, onUploadSuccess removes the records with matching ids and flushes again,
 * so the next head goes out. lastSent holds the last pushed record, so the same head is not pushed
 * twice in a row.
 */
package top.brimetor.cf_base_analysis

import config.RemoteConfig
import logging.LogHub
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.mmkv.plugin.MmkvPlugin
import java.util.UUID

class ShuShuUserSetAnalysis : AnalysisProvider() {
    companion object Launcher {
        private var started = false
        fun launch() {
            if (started) return
            ShuShuUserSetAnalysis().start()
            started = true
        }
    }

    override val moduleName: String get() = "ShuShuUserSetAnalysis"

    /**
     * The whole queue is stored as one JSON array string under queueKey.
     */
    val store = MmkvPlugin.openMmkv("__userSet_data_store")
    val queueKey = "data_list_queue_key"
    @Volatile
    var lastSent = ""
    override fun buildPayload(data: Array<ByteArray>): JSONObject {
        val json = JSONObject()
        val array = JSONArray()
        data.forEach {
            array.put(String(it, Charsets.UTF_8).toJsonObject())
        }
        json.put("datas", array)
        return json
    }

    override fun onUploadSuccess(ids: List<String>) {
        // Removal has to come before flushQueue; otherwise the head would still equal lastSent and
        // nothing new would be sent.
        val reportIds = removeReported(ids)
        LogHub.logger(moduleName).info("上报成功并移除：$reportIds")
        flushQueue()
    }

    override val reportUrl: String get() = RemoteConfig.getInstance().getString("shushu/user_url","") ?: ""

    override fun trackUserProperties(userID: String, args: Map<String, Any?>) {
        // A null, non-Long or non-positive timestamp is logged and dropped, so nothing is queued.
        val timeStamp = args["__timestamp__"] as? Long
        if (timeStamp==null || timeStamp<=0){
            LogHub.logger(moduleName).info("用户属性设置上报时间戳不合法~~")
            return
        }
        val eventArgs = args.minus("__timestamp__")
        val dataJson = JSONObject().apply {
            // A dashless lowercase UUID of 32 hex characters; removeReported matches acknowledged
            // ids against this field.
            put("id", UUID.randomUUID().toString().replace("-", "").lowercase())
            put("biz", CFAnalysisHelper.biz)
            put("account_id", userID)
            put("distinct_id", CFAnalysisHelper.deviceId)
            put("timestamp", timeStamp)
            put("properties",JSONObject(eventArgs))
        }.toString(0)
        enqueue(dataJson)
        flushQueue()
    }


    @Throws(JSONException::class)
    fun enqueue(json: String) {
        // Loads the whole stored array, appends the record and rewrites it; the queue only shrinks
        // when acknowledgements remove entries.
        val queue = loadQueue().toMutableList()
        queue.add(json)
        saveQueue(queue)
    }

    @Throws(JSONException::class)
    fun loadQueue(): List<String> {
        // A missing key gives an empty list, while malformed stored text throws JSONException.
        val raw = store.decodeString(queueKey, null) ?: return emptyList()
        val array = JSONArray(raw)
        val result = ArrayList<String>(array.length())
        for (i in 0 until array.length()) {
            result.add(array.getString(i))
        }
        return result
    }

    @Throws(JSONException::class)
    fun flushQueue() {
        if (reporter==null){
            LogHub.logger(moduleName).info("dpReporter 还没有成功初始化!!!")
            return
        }
        // Reads the queue from storage; an empty queue or an empty head string ends the flush.
        val first = if (loadQueue().isEmpty()) "" else loadQueue()[0]
        if (first.isEmpty()) return
        // A head equal to lastSent has already been pushed, so later calls wait for its
        // acknowledgement instead of pushing it again.
        if (lastSent==first){
            LogHub.logger(moduleName).info("业务层存在频繁设置相同的用户属性行为！！！")
            return
        }
        lastSent = first
        // Pushes are serialized on this instance.
        synchronized(this){
            reporter!!.push(first.toUtf8Bytes())
        }
    }

    @Throws(JSONException::class)
    fun removeReported(ids: List<String>): List<String> {
        val queue: MutableList<String> = loadQueue().toMutableList()
        // Returns an empty list and writes nothing when either list is empty.
        if (queue.isEmpty() || ids.isEmpty()) return emptyList()
        val removed: MutableList<String> = ArrayList()
        val iterator: MutableIterator<String> = queue.iterator()
        while (iterator.hasNext()) {
            // Each stored entry is parsed to read its "id"; an entry without one gets "" and is
            // kept unless "" was acknowledged.
            val entry = iterator.next().toJsonObject()
            val id = entry.optString("id", "")
            if (ids.contains(id)) {
                iterator.remove()
                removed.add(id)
            }
        }
        // The store is rewritten even when no id matched.
        saveQueue(queue)
        return removed
    }

    @Throws(JSONException::class)
    fun saveQueue(queue: List<String>): Boolean {
        val array = JSONArray(queue)
        // Returns MMKV's encode result, which is true when the write succeeded.
        return store.encode(queueKey, array.toString(0))
    }

}
