/*
 * Names four app lifecycle events: foreground, background, shutdown, network restored.
 */
package io.opentelemetry.cf.android

enum class LifecycleEvent {
    Foreground,
    Background,
    Shutdown,
    NetworkRestored,
}
