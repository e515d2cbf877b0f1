/*
 * Keeps privacy consent and device identity in a multi-process MMKV store and mirrors some values
 * in public fields. isPrivacyAgreed reads the stored flag, while the privacyAgreed field changes
 * only when setPrivacyAgreed runs.
 */
package app.main

import app.deviceinfo.DeviceSync
import com.tencent.mmkv.MMKV
import java.util.UUID

object PrivacyConfig {
    private val store = MMKV.mmkvWithID("app_config", MMKV.MULTI_PROCESS_MODE)
    @JvmField
    var privacyAgreed= false
    /**
     * Built on first access: a missing or blank stored id is replaced by a 32-character lowercase
     * UUID without hyphens, and that value is persisted.
     */
    private val deviceIdLazy: Lazy<String> = lazy {
        val storedId = store.decodeString("device_id")
        if (storedId.isNullOrBlank()) {
            val uuid = UUID.randomUUID().toString().replace("-", "").lowercase()
            store.encode("device_id", uuid)
            uuid
        } else storedId
    }
    @JvmField
    var oaidCert: String? = null

    /** ======= 公共访问器（Java/Kotlin 都能用） ======= */
    fun isPrivacyAgreed(): Boolean = store.decodeBool("privacy_agree", false)


    fun checkPrivacyState() {
        if(DeviceSync.appChannelId == "xiaomi"){
            val privacyVersion = store.getString("privacy_version", "")
            // Agreeing stores privacy version 1; on the xiaomi channel, a store without that
            // version has its consent cleared at start-up.
            if(privacyVersion != "1"){
                setPrivacyAgreed(false)
            }
        }
    }

    fun setOaidCert(cert: String?) {
        store.encode("oaid_cert", cert)
        oaidCert = cert
    }

    /** 仅持久化同意状态（不触发初始化逻辑）。 */
    fun setPrivacyAgreed(agreed: Boolean) {
        store.encode("privacy_agree", agreed)
        if (agreed) store.encode("privacy_version", "1")
        privacyAgreed = agreed
    }

}
