/*
 * Persists privacy consent and an OAID certificate in the app_config MMKV store, and mirrors each
 * written value in a public field.
 */
package app.log

import app.mmkv.plugin.MmkvPlugin

object AppConfigStore {
    private val store = MmkvPlugin.openMmkv("app_config")
    /**
     * This starts false and changes only through setPrivacyAgreed, while isPrivacyAgreed reads the
     * store instead.
     */
    @JvmField
    var privacyAgreed: Boolean = false
    @JvmField
    var oaidCert: String? = null

    fun isPrivacyAgreed(): Boolean {
        return store.decodeBool("privacy_agree", false)
    }

    fun setOaidCert(value: String?) {
        store.encode("oaid_cert", value)
        oaidCert = value
    }

    fun setPrivacyAgreed(value: Boolean) {
        store.encode("privacy_agree", value)
        if (value) {
            store.encode("privacy_version", "1")
        }
        privacyAgreed = value
    }
}
