/*
 * Converts a Throwable into a three-element list: a CodedError gives its code, message and
 * details, and any other throwable gives its simple class name, toString text, and cause with
 * stack trace.
 */
package unnamed

import android.util.Log

private object ErrorEncoder {
      fun wrapError(exception: Throwable): List<Any?> {
        return exception.toList()
      }

      fun Throwable.toList():List<Any?> {
        return when (this) {
            is CodedError ->listOf(code, message, details
          )
          else -> listOf(this.javaClass.simpleName, this.toString(),
              "Cause: " + this.cause + ", Stacktrace: " + Log.getStackTraceString(this))
        }
      }
  }
