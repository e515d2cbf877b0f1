/*
 * Declares a contract whose single method returns a list of files.
 */
package top.brimetor.cf_base_log

import java.io.File

interface LogFileSource {
    fun get(): List<File>
}
