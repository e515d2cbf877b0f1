package config

import app.manifest.ManifestStore

/**
 * The app's settings: the flattened keys of flutter_assets/manifest.json that ManifestStore keeps
 * (`api/url`, `biz`, `debug`, ...). A missing key, or a store not yet loaded, gives the caller's
 * default.
 */
object RemoteConfig {
    @JvmStatic
    fun getInstance(): RemoteConfig = this

    fun getString(key: String, defaultValue: String?): String? =
        runCatching { ManifestStore.instance.getString(key, defaultValue) }.getOrDefault(defaultValue)

    /** The flag's value, as ManifestStore.hasKey reads it; false when absent. */
    fun getBoolean(key: String): Boolean =
        runCatching { ManifestStore.instance.hasKey(key) }.getOrDefault(false)
}
