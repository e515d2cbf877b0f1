package io.opentelemetry.cf.android

/**
 * rawValue is sent to native as syncMode; declaration order does not affect it.
 */
enum class SyncMode(internal val rawValue: Int) {
    Buffered(0),
    Strict(1),
}
