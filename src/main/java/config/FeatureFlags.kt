package config

/**
 * Switches for start-up behaviour. Brand compatibility set-up is on: SukiApp applies it at start
 * once the deferred init has run.
 */
object FeatureFlags {
    fun isEnabled(): Boolean = true
}
