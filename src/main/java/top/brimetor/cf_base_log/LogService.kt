/*
 * Subclasses ILog and keeps one RetryCounter in its companion, shared by all instances.
 */
package top.brimetor.cf_base_log

class LogService : ILog() {
    companion object {
        private val uploader = RetryCounter()
    }
}
