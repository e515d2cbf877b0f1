package paybase

import android.content.Context
import config.RemoteConfig

/** A payment setting: the app setting "<group>/android/<key>", e.g. wechat/android/appId. */
object PayConfig {
    fun getValue(group: String, key: String, context: Context): String? =
        RemoteConfig.getInstance().getString("$group/android/$key", null)
}
