/*
 * Severity that Logger2 passes to ILog with every message.
 */
package top.brimetor.cf_base_log

enum class CFLevel {
    INFO,
    WARNING,
    ERROR
}
