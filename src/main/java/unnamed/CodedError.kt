package unnamed

/**
 * An error that carries the code, message and details a channel reply reports.
 */
class CodedError(val code: String, message: String?, val details: Any?) : Throwable(message)
