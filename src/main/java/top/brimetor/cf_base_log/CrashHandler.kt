/*
 * Routes every uncaught throwable to Logger2.logCrash with the thread name and full stack trace,
 * then hands it to whichever default handler was installed before.
 */
package top.brimetor.cf_base_log

object CrashHandler {
    @JvmStatic
    fun install(logger: Logger2) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaught(logger, previous, thread, throwable)
        }
    }

    private fun handleUncaught(
        logger: Logger2,
        previous: Thread.UncaughtExceptionHandler?,
        thread: Thread,
        throwable: Throwable
    ) {
        logger.logCrash(
            "JavaException",
            "unhandled exception in Thread " +
                thread.name +
                ":\n" +
                throwable.stackTraceToString()
        )
        // Forwarding keeps the earlier handler's behaviour; when none existed, nothing happens
        // after logging.
        previous?.uncaughtException(thread, throwable)
    }
}
