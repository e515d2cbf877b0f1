/*
 * Caps a side length: scale(200, 640) is 200 and scale(200, 150) is 150.
 */
package util

import kotlin.math.min

object ScaleUtil {
    /**
     * The thumbnail side: size, capped at max.
     */
    fun scale(max: Int, size: Int): Int = min(max, size)
}
