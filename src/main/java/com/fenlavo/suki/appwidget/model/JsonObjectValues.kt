/*
 * Field readers that turn a missing or null JSON value into an empty string, zero, or an empty
 * object instead of null.
 */
package com.fenlavo.suki.appwidget.model

import com.google.gson.JsonObject

/**
 * Only missing and null values are handled here; asString is not wrapped in runCatching as the
 * numeric readers are.
 */
internal fun JsonObject.stringValue(key: String): String = get(key)
    ?.takeUnless { it.isJsonNull }
    ?.asString
    .orEmpty()

/**
 * runCatching maps a non-numeric value to 0, so callers cannot tell it from an absent field.
 */
internal fun JsonObject.intValue(key: String): Int = get(key)
    ?.takeUnless { it.isJsonNull }
    ?.let { element -> runCatching { element.asInt }.getOrNull() }
    ?: 0

internal fun JsonObject.longValue(key: String): Long = get(key)
    ?.takeUnless { it.isJsonNull }
    ?.let { element -> runCatching { element.asLong }.getOrNull() }
    ?: 0L

internal fun JsonObject.objectValue(key: String): JsonObject = get(key)
    ?.takeUnless { it.isJsonNull }
    ?.takeIf { it.isJsonObject }
    ?.asJsonObject
    ?: JsonObject()
