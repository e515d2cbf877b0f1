package top.brimetor.cf_base_analysis.tech

import android.content.Context
import org.json.JSONObject
import top.brimetor.cf_base_analysis.CFAnalysisHelper
import top.brimetor.cf_base_analysis.SeqIdStore

/**
 * Makes one tech event's record: a JSON object with its sequence id (SeqIdStore), time, biz,
 * device id and the event's data as properties.
 */
object EventBuilder {
    class Event(val isInvalid: Boolean, val payload: String)

    fun build(context: Context, event: String, data: Map<String, Any?>): Event {
        // Data that can't be made JSON gives an invalid event, which the tracker skips.
        val properties = runCatching { JSONObject(data) }.getOrNull() ?: return Event(true, "")
        val payload = JSONObject()
            .put("event", event)
            .put("seq_id", SeqIdStore.nextSeqId())
            .put("timestamp", System.currentTimeMillis())
            .put("biz", CFAnalysisHelper.biz)
            .put("distinct_id", CFAnalysisHelper.deviceId)
            .put("properties", properties)
        return Event(false, payload.toString(0))
    }
}
