package app.support

object ProgressionUtil {
    /**
     * 返回 ([x] - [y]) 对 [step] 的模。
     */
    fun modDifference(x: Int, y: Int, step: Int): Int {
        // 不直接使用 `(x - y) % step`，因为这会在 `x - y` 出现上溢时导致结果错误。
        return mod(mod(x, step) - mod(y, step), step)
    }

    /**
     * 返回 ([x] mod [m]) 的非负值。
     * [m] 必须为正值。
     *
     * 例如 `-1 mod 5 = 4`。
     */
    fun mod(x: Int, m: Int): Int {
        val result = x % m
        // % keeps the sign of x, so a negative remainder is moved into [0, m) by adding m.
        return if (result >= 0) result else result + m
    }

    /**
     * 返回从 [start] 到 [end] 的进度的最后一个元素，步长为 [step]。
     *
     * @param start 第一个元素
     * @param end 最后一个元素的界限
     * @param step 步长
     * @return 最后一个元素
     */
    public fun getProgressionLastElement(start: Int, end: Int, step: Int): Int =
        when {
            // If start >= end, end is returned as is. Example: start 0, end 10, step 3 gives 10 -
            // ((1 - 0) mod 3) = 9.
            step > 0 -> if (start >= end) end else end - modDifference(end, start, step)
            // This mirrors the positive case. Example: start 10, end 0, step -3 gives 0 + 1 = 1.
            step < 0 -> if (start <= end) end else end + modDifference(start, end, -step)
            else -> throw IllegalArgumentException("Step is zero.")
        }
}
