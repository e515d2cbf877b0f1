/*
 * Keeps one attribute map that can be set only once until reset. Any later setOnce returns false
 * and leaves the stored map unchanged.
 */
package com.brimetor.cf_launch_perf

class AttributeStore {
    private var attributesSet = false
    private var attributes: Map<String, Any> = emptyMap()

    fun isSet(): Boolean = attributesSet

    fun getAttributes(): Map<String, Any> = attributes

    fun setOnce(value: Map<String, Any>): Boolean {
        if (attributesSet) return false
        attributesSet = true
        attributes = value
        return true
    }

    fun reset() {
        attributesSet = false
        attributes = emptyMap()
    }
}
