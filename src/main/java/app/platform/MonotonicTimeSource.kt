/*
 * Time source that PlatformRandomProvider returns at SDK level 26 or above.
 */
package app.platform

public class MonotonicTimeSource : kotlin.time.a
