package io.opentelemetry.cf.android

/**
 * rawValue is the integer sent to native; keep each value fixed if entries are reordered.
 */
enum class SpanKind(internal val rawValue: Int) {
    Internal(0),
    Server(1),
    Client(2),
    Producer(3),
    Consumer(4),
}
