/*
 * Robolectric tests of the memorial home-screen widget. They check what a widget shows for its
 * chosen record, how the day count is worked out for one-off, yearly, lunar and 29 February dates,
 * and how server refreshes redraw or unbind it. Server replies, widget creation and view reading
 * go through helpers such as serve, create, refresh and text. ChineseDate from hutool gives lunar
 * dates, so expected counts are found by stepping day by day through the calendar.
 */
package com.fenlavo.suki

import android.appwidget.AppWidgetManager
import android.os.Build
import app.memorial.DateUtil
import app.memorial.SukiPrefs
import cn.hutool.core.date.ChineseDate
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemorialWidgetTest : WidgetTestBase() {
    private val today = LocalDate.now()
    /**
     * Record id kept in the widget's options under id, or -1 when the widget is unbound.
     */
    private fun bound(widget: Int) = Launcher.manager.getAppWidgetOptions(widget).getInt("id", -1)
    /**
     * Texts of the three count views joined by spaces; a view with no text appears as null.
     */
    private fun shownCount(widget: Int) = listOf(R.id.start, R.id.day, R.id.end).joinToString(" ") { text(widget, it).toString() }
    /**
     * Expected count text. For 0 days the start and end views have no text, giving null 今天 null;
     * otherwise it is the start word, the number and 天.
     */
    private fun count(days: Int, start: String = "还有") = if (days == 0) "null 今天 null" else "$start $days 天"

    /** The lunar month and day of [date] (a leap month as the month it repeats), and whether that date is in it outside a leap month. */
    private fun lunar(date: LocalDate) = ChineseDate(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()))
    private fun monthDay(date: LocalDate) = lunar(date).let { (if (it.isLeapMonth) it.month - 1 else it.month) to it.day }
    private fun isOn(date: LocalDate, monthDay: Pair<Int, Int>) = lunar(date).let { !it.isLeapMonth && it.month to it.day == monthDay }

    @Test
    fun aMemorialWidgetShowsTheChosenRecordAndKeepsItsId() {
        remove("commemorations")
        // With no stored commemorations, an added widget starts unbound.
        val widget = Launcher.add("MemorialSmallWidgetProvider")
        // Added without a record: the default look, unbound, and a refresh leaves it so.
        serve("commemorations", data("[${record(7, "1998-03-08", yearly = true)}]"))
        refresh()
        assertEquals("small_widget_default -1", "${Launcher.layout(widget)} ${bound(widget)}")

        // create answers null on success. The color string is the same value as the 0xFFFF0000 the
        // title is checked for below.
        assertNull(create("memorial", true, record(7, "1998-03-08", yearly = true, title = "她的生日", style = "2", color = "4294901760")))
        // Waits until statuses() answers [0, 2] before reading the views.
        assertEquals(listOf(0, 2), until(listOf(0, 2)) { statuses() })
        // The next 8 March is this year's, or next year's if it has passed; when it is today the
        // count is 0.
        val march8 = LocalDate.of(today.year, 3, 8).let { if (it < today) it.plusYears(1) else it }
        assertEquals("small_widget_two 她的生日 每年03/08", "${Launcher.layout(widget)} ${text(widget, R.id.title)} ${text(widget, R.id.date)}")
        assertEquals(count(java.time.temporal.ChronoUnit.DAYS.between(today, march8).toInt()), shownCount(widget))
        assertEquals(0xFFFF0000.toInt(), shown<android.widget.TextView>(widget, R.id.title)!!.currentTextColor)
        assertEquals("#ff00ff00", look(widget, R.id.background))
        // The record id is kept both in the widget options and in SukiPrefs under
        // memorial_<widgetId>.
        assertEquals("7 7", "${bound(widget)} ${SukiPrefs.readInt(context, "memorial_$widget")}")
    }

    @Test
    fun theDayCountsOneOffYearlyLunarAnd29February() {
        remove("commemorations")
        val todays = monthDay(today)
        val tomorrows = monthDay(today.plusDays(1))
        // Finds a date 365 to 800 days back on the given lunar month and day, outside a leap
        // month, so the record starts before this year.
        fun earlier(monthDay: Pair<Int, Int>) = (365L..800L).map { today.minusDays(it) }.first { isOn(it, monthDay) }.toString()
        // Days from today to the first matching date within 400; 0 when today matches.
        fun daysTo(found: (LocalDate) -> Boolean) = (0..400).first { found(today.plusDays(it.toLong())) }
        val lunarToday = create("memorial", true, record(1, earlier(todays), yearly = true, lunar = true))!!
        val lunarTomorrow = create("memorial", true, record(2, earlier(tomorrows), yearly = true, lunar = true))!!
        val leapDay = create("memorial", true, record(3, "2024-02-29", yearly = true))!!
        val past = create("memorial", true, record(4, today.minusDays(10).toString(), start = true))!!
        val future = create("memorial", true, record(5, today.plusDays(10).toString(), start = true))!!

        // A lunar record counts to the next day with its lunar month and day: today (today's), else 1 (tomorrow's).
        assertEquals(count(daysTo { isOn(it, todays) }), shownCount(lunarToday))
        // A yearly lunar date shows the lunar month and day as two digits each.
        assertEquals("每年%02d/%02d".format(todays.first, todays.second), text(lunarToday, R.id.date))
        assertEquals(count(daysTo { isOn(it, tomorrows) }), shownCount(lunarTomorrow))
        // 29 February counts to the 28th in a year without one.
        assertEquals(count(daysTo { it.monthValue == 2 && (it.dayOfMonth == 29 || it.dayOfMonth == 28 && !it.isLeapYear) }), shownCount(leapDay))
        // One-off dates, start day counted: one more each way.
        assertEquals(count(11, "已经"), shownCount(past))
        // A one-off date shows the record's own date with slashes.
        assertEquals(today.minusDays(10).toString().replace('-', '/'), text(past, R.id.date))
        assertEquals(count(11), shownCount(future))
    }

    @Test
    fun onOlderAndroidADateCountsWholeDaysFromToday() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is lowered to N_MR1 for the call and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.N_MR1)
        try {
            // A date one day ahead, written with slashes, counts as 1.
            assertEquals(1L, DateUtil.getDaysBetween(today.plusDays(1).toString().replace('-', '/')))
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun removingTheLastMemorialWidgetStopsItsRequestAlarm() {
        remove("commemorations")
        val widget = Launcher.add("MemorialSmallWidgetProvider")
        // Adding the first widget schedules one request alarm.
        assertEquals(1, alarms("action_request_widget_data").size)
        // The system hands each broadcast to a fresh provider instance.
        Launcher.send(widget, AppWidgetManager.ACTION_APPWIDGET_DELETED)
        // DELETED and then DISABLED are each sent on their own, as the system does for the last
        // widget.
        Launcher.send(widget, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        assertEquals(0, alarms("action_request_widget_data").size)
    }

    @Test
    fun aRefreshRedrawsEachWidgetWithItsRecordFromTheServer() {
        remove("commemorations")
        val small = create("memorial", true, record(7, "2020-05-20", title = "在一起"))!!
        val medium = create("memorial", false, record(9, "2020-05-20", title = "旅行", style = "6"))!!
        assertEquals("7 9 medium_widget_two", "${bound(small)} ${bound(medium)} ${Launcher.layout(medium)}")
        // The server now returns only record 7, with a new title.
        serve("commemorations", data("[${record(7, "2020-05-20", title = "在一起吧")}]"))
        refresh()
        assertEquals("在一起吧", until("在一起吧") { text(small, R.id.title) })
        // No record has its id: the widget keeps its view.
        assertEquals("旅行 9", "${text(medium, R.id.title)} ${bound(medium)}")
    }

    @Test
    fun code90001OrNoTokenUnbindsTheWidgetsAndOtherCodesKeepThem() {
        remove("commemorations")
        val widget = create("memorial", true, record(7, "2020-05-20", title = "在一起"))!!
        // Code 500 leaves the widget as it was, title and binding kept.
        serve("commemorations", """{"code":500}""")
        refresh()
        assertEquals("在一起 7", "${text(widget, R.id.title)} ${bound(widget)}")
        // Code 90001 unbinds the widget, back to the default layout and -1.
        serve("commemorations", """{"code":90001}""")
        refresh()
        assertEquals("small_widget_default -1", until("small_widget_default -1") { "${Launcher.layout(widget)} ${bound(widget)}" })

        // Binding the same record again after the unbind succeeds and redraws it.
        assertNull(create("memorial", true, record(7, "2020-05-20", title = "在一起")))
        assertEquals("在一起 7", "${text(widget, R.id.title)} ${bound(widget)}")
        // An empty token in cflogin.store counts as no token, so even a valid reply then unbinds.
        store("cflogin.store", "token", "")
        serve("commemorations", data("[${record(7, "2020-05-20")}]"))
        refresh()
        assertEquals("small_widget_default -1", until("small_widget_default -1") { "${Launcher.layout(widget)} ${bound(widget)}" })
    }
}
