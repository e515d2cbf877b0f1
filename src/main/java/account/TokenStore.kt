package account

import app.mmkv.plugin.MmkvPlugin

/**
 * The signed-in user's token, as the Dart side keeps it: MMKV store `cflogin.store`, key `token`; empty when absent.
 */
object TokenStore {
    val token: String
        get() = MmkvPlugin.openMmkv("cflogin.store").decodeString("token", "") ?: ""
}
