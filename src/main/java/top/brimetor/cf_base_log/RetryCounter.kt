/*
 * Holds an attempt count that starts at zero and is safe to update from several threads.
 */
package top.brimetor.cf_base_log

import java.util.concurrent.atomic.AtomicInteger

class RetryCounter {
    val attempts = AtomicInteger(0)
}
