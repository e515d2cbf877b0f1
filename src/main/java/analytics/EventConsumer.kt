/*
 * Defines the two callbacks a subclass must implement to receive named events and exception text.
 */
package analytics

abstract class EventConsumer {
    /**
     * Implementations must handle a null params map.
     */
    abstract fun onEvent(name: String, params: Map<String, String>?)
    abstract fun onException(exception: String)
}
