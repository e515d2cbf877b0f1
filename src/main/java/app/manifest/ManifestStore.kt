/*
 * Keeps manifest values in an MMKV store named "manifest" and fills it from the Flutter asset
 * manifest.json. init opens the store once per instance, then parses the asset, decrypting it
 * first when it is not plain JSON, and flattens nested objects into slash-joined keys. Readers go
 * through ensureKeyExists, so reads fail loudly before init or for absent keys instead of
 * returning defaults. A single lazily created instance is shared.
 */
package app.manifest

import android.content.Context
import android.os.Build
import com.tencent.mmkv.MMKV
import io.flutter.FlutterInjector
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

class ManifestStore {

    /**
     * Base64-decodes the input, decrypts it with AES in CBC mode using fixed key and IV bytes, and
     * turns the result into a String with the platform default charset.
     */
    private fun decrypt(encrypted: String): String {
        // AES解密
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        val key = SecretKeySpec("YOUR_AES_KEY_16B".toByteArray(), "AES")
        val iv = IvParameterSpec("1234567B1234567b".toByteArray())
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        val decrypt = cipher.doFinal(Base64.getDecoder().decode(encrypted))
        return String(decrypt)
    }

    // 初始化的时候就加载所有的manifest的值
    private fun loadAssetManifest(context: Context) {
        // A stored "biz" key stops the load, so the asset is parsed only while that key is absent;
        // values already written stay as they are.
        if (getManifestMMKV().containsKey("biz")) {
            // 只有验证了没有biz的key，则继续从资产加载更新配置
            return
        }
        // The asset name is mapped to its Flutter lookup path before being opened through the
        // Android asset manager.
        val manifestFile = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset("manifest.json")
        val manifestJson = context.assets.open(manifestFile).bufferedReader().use { it.readText() }
        var realJson = manifestJson
        // Text not starting with "{" is treated as Base64 ciphertext; a leading space or byte
        // order mark would also send plain JSON to decrypt.
        if (!manifestJson.startsWith("{")) {
            realJson = decrypt(manifestJson)
        }
        val manifestJsonObject = JSONObject(realJson)
        parseJson("", manifestJsonObject)
    }

    /**
     * Set by init or setManifestMMKV; every accessor reads it, and getManifestMMKV throws if
     * neither has run.
     */
    private lateinit var manifestMMKV: MMKV

    /**
     * Throws instead of falling back to a default, both when init has not run and when the key is
     * absent.
     */
    private fun ensureKeyExists(key: String) {
        if (!this::manifestMMKV.isInitialized) {
            throw IllegalStateException("manifest mmkv has not been initialized")
        }
        if (!getManifestMMKV().containsKey(key)) {
            throw IllegalStateException("manifest mmkv does not has key:$key,please check is key right or manifest.json")
        }
    }

    /**
     * Returns the stored Boolean for key, not just whether it exists; existence is already
     * enforced by ensureKeyExists.
     */
    fun hasKey(key: String): Boolean {
        ensureKeyExists(key)
        return getManifestMMKV().decodeBool(key)
    }

    fun getManifestMMKV(): MMKV {
        return manifestMMKV
    }

    fun setManifestMMKV(manifestMMKV: MMKV) {
        this.manifestMMKV = manifestMMKV
    }

    fun getString(key: String, defaultValue: String?): String? {
        ensureKeyExists(key)
        // The default only applies when the key exists but decodeString yields null.
        return getManifestMMKV().decodeString(key) ?: defaultValue
    }

    fun init(context: Context, multi: Boolean) {
        // MMKV.initialize runs on every call, while the store itself is opened only on the first
        // call, so a later multi value is ignored.
        MMKV.initialize(context)
        if (!this::manifestMMKV.isInitialized) {
            manifestMMKV = if (multi) {
                MMKV.mmkvWithID("manifest", MMKV.MULTI_PROCESS_MODE)
            } else {
                MMKV.mmkvWithID("manifest", MMKV.SINGLE_PROCESS_MODE)
            }
        }
        // Asset loading relies on java.util.Base64, available from API 26; on older versions
        // nothing is loaded and reads of absent keys throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            loadAssetManifest(context)
        }
    }

    // ***********************************解析manifest.json*************************************
    private fun isSupportedValue(value: Any?): Boolean {
        return when (value) {
            is String, is Boolean, is Int, is Long, is Double -> true
            else -> false
        }
    }

    private fun parseJson(parentPath: String, jsonObject: JSONObject) {
        for (key in jsonObject.keys()) {
            val value = jsonObject.get(key)
            // For example {"a":{"b":1}} yields key "a/b" holding Int 1, while top-level keys keep
            // their bare name.
            val currentPath = if (parentPath.isBlank()) key else "$parentPath/$key"
            if (isSupportedValue(value)) {
                putValue(currentPath, value)
            } else if (value is JSONObject) {
                parseJson(currentPath, value)
            } else {
                // Arrays and JSON null reach this branch and abort the parse; keys written earlier
                // in the walk remain stored.
                throw Exception("android:Manifest value illegal:path:$currentPath ---value:$value")
            }
        }
    }

    private fun putValue(key: String, value: Any?) {
        // Each type maps to its own MMKV encode overload; values outside these types fall through
        // without effect.
        when (value) {
            is String -> {
                getManifestMMKV().encode(key, value)
            }

            is Boolean -> {
                getManifestMMKV().encode(key, value)
            }

            is Int -> {
                getManifestMMKV().encode(key, value)
            }

            is Long -> {
                getManifestMMKV().encode(key, value)
            }

            is Double -> {
                getManifestMMKV().encode(key, value)
            }
        }
    }

    companion object {
        /**
         * lazy defaults to synchronized initialization, so concurrent first accesses share one
         * instance.
         */
        private val lazyInstance = lazy { ManifestStore() }
        val instance: ManifestStore by lazyInstance
    }
}
