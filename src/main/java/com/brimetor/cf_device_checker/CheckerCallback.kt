/*
 * Single-method receiver for string messages that CFDeviceChecker delivers to its registered
 * consumer.
 */
package com.brimetor.cf_device_checker

interface CheckerCallback {
    fun call(result: String)
}
