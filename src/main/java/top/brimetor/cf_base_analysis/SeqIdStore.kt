/*
 * Hands out a persisted, increasing sequence number from its own MMKV store, which is opened on
 * first use.
 */
package top.brimetor.cf_base_analysis

import com.tencent.mmkv.MMKV
import app.mmkv.plugin.MmkvPlugin

object SeqIdStore {
    private const val KEY_SEQ_ID = "tt_seq_id"
    private val storeLazy = lazy { MmkvPlugin.openMmkv("__analysis_seq_ids") }

    private val store: MMKV
        get() = storeLazy.value

    /**
     * Synchronized so that read, increment and write happen as one step; the first call returns 1.
     */
    @Synchronized
    fun nextSeqId(): Long {
        val current = store.decodeLong(KEY_SEQ_ID, 0L) + 1L
        store.encode(KEY_SEQ_ID, current)
        return current
    }
}
