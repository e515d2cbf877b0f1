package com.fenlavo.suki.lunar

import cn.hutool.core.date.ChineseDate
import cn.hutool.core.date.DateTime
import java.util.Calendar

/**
 * A date of the Chinese lunar calendar (1900–2100), on hutool's ChineseDate. Month and day are 1-based; a leap
 * month counts as the month it repeats.
 */
class LunarDate private constructor(
    val year: Int, val month: Int, val day: Int, val hour: Int, val minute: Int, val second: Int
) {

    /** The Gregorian date of this lunar date (the regular month, not its leap repeat), at its time of day. */
    fun toDate(): DateTime {
        val calendar = ChineseDate(year, month, day, false).gregorianCalendar
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, second)
        calendar.set(Calendar.MILLISECOND, 0)
        return DateTime(calendar)
    }

    companion object {
        fun from(date: DateTime): LunarDate {
            val lunar = ChineseDate(date)
            // ChineseDate numbers a leap month one past the month it repeats.
            val month = if (lunar.isLeapMonth) lunar.month - 1 else lunar.month
            return LunarDate(lunar.chineseYear, month, lunar.day, date.hour(true), date.minute(), date.second())
        }

        fun of(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): LunarDate {
            return LunarDate(year, month, day, hour, minute, second)
        }
    }
}
