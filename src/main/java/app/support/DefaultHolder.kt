/*
 * Exposes a shared SuppressionHelper, a PlatformRandomProvider instance, as DEFAULT.
 */
package app.support

import app.platform.PlatformRandomProvider

class DefaultHolder {
    companion object {
        val DEFAULT: SuppressionHelper = PlatformRandomProvider()
    }
}
