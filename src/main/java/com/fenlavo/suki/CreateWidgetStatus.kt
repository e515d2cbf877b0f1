/*
 * Numeric result codes for creating a widget, each case carrying its own Int value.
 */
package com.fenlavo.suki

enum class CreateWidgetStatus(val value: Int) {
    SUCCESS(0),
    FAIL(1),
    ALREADY_CREATE(2)
}
