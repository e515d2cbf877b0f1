package io.opentelemetry.cf.android

/**
 * A failed native call: the native last-error code and the operation's message.
 */
class OtelCfException(val code: Int, message: String) : RuntimeException(message)
