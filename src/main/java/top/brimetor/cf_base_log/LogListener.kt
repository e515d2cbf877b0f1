/*
 * Declares an interface that has no members to implement.
 */
package top.brimetor.cf_base_log

interface LogListener {

}
