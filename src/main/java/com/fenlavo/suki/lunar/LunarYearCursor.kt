package com.fenlavo.suki.lunar

import cn.hutool.core.date.chinese.LunarInfo

/**
 * One lunar year (1900–2100), on hutool's LunarInfo, stepping from year to year.
 */
class LunarYearCursor(val year: Int) {

    class MonthInfo(val days: Int)

    /** The regular month `month` (1–12) of this year: its days (29 or 30); null outside the table. */
    fun monthInfo(month: Int): MonthInfo? {
        if (month !in 1..12 || year !in LunarInfo.BASE_YEAR..LunarInfo.MAX_YEAR) return null
        return MonthInfo(LunarInfo.monthDays(year, month))
    }

    fun next(years: Int): LunarYearCursor = LunarYearCursor(year + years)
}
