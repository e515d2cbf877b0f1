package top.brimetor.cf_base_analysis.tech

import config.RemoteConfig

/**
 * Where tech events go. The companion hands them to one tracker, made on first use, that reports
 * to `brimetor/t_event_url`, AES-encrypted when `shushu/aes` is on.
 */
interface TechSink {
    fun track(event: String, data: Map<String, Any?>)

    companion object {
        private val tracker by lazy {
            DefaultTEventTracker(
                reportUrlGetter = { RemoteConfig.getInstance().getString("brimetor/t_event_url", "") },
                useAesGetter = { RemoteConfig.getInstance().getBoolean("shushu/aes") },
            )
        }

        fun track(event: String, data: Map<String, Any?>) = tracker.track(event, data)

        fun report(event: String, data: Map<String, Any?>) = tracker.track(event, data)
    }
}
