package logging

import timber.log.Timber

/**
 * One tagged line logger, reached under the names its callers use (`tag`, `logger`, `tagged`,
 * `getLogger`, through `instance` or `logger`): every line goes through Timber under its tag.
 */
object LogHub {
    val instance: LogHub get() = this
    val logger: LogHub get() = this

    fun tag(tag: String): Tagged = Tagged(tag)

    fun logger(tag: String): Tagged = Tagged(tag)

    fun tagged(tag: String): Tagged = Tagged(tag)

    fun getLogger(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        fun log(message: String) = Timber.tag(tag).i(message)

        fun info(message: String, vararg args: Any?) = Timber.tag(tag).i(message, *args)

        fun debug(message: String) = Timber.tag(tag).d(message)

        fun warn(message: String, vararg args: Any?) = Timber.tag(tag).w(message, *args)

        fun error(message: String) = Timber.tag(tag).e(message)

        fun error(t: Throwable, message: String) = Timber.tag(tag).e(t, message)

        fun logError(t: Throwable, message: String) = Timber.tag(tag).e(t, message)

        fun logException(t: Throwable, message: String) = Timber.tag(tag).e(t, message)
    }
}
