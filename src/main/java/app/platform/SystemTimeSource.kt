/*
 * Fallback time source that PlatformRandomProvider returns below SDK level 26.
 */
package app.platform

public class SystemTimeSource : kotlin.time.a
