/*
 * Checks each home-screen widget against the JSON its endpoint serves. A test serves files, adds
 * widgets through Launcher, then polls their views with until, which pumps the main looper. Later
 * steps re-serve files and trigger a fetch through the refresh broadcast, the common channel or a
 * fired alarm. The test then checks the redraw and which alarms are still scheduled, finding
 * alarms by their intent's action.
 */
package com.fenlavo.suki

import android.appwidget.AppWidgetManager
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest : WidgetTestBase() {
    /**
     * Seconds since the epoch, the unit of last_companion_timestamp; the day steps below are 86400
     * of them.
     */
    private val now get() = System.currentTimeMillis() / 1000
    /**
     * The companion endpoint's 200 answer: four configs with statuses 1, 2, 3 and 5, each with its
     * content and card image, and only status 2 with a digit colour. [last] and [days] become the
     * last companion time and the day count, and [churnDays] the churn threshold, next to a
     * one-second unaccompanied threshold.
     */
    private fun companion(last: Long, days: Int = 0, churnDays: Int = 0) = data(
        """{"configs":[{"id":1,"status":1,"content":"D","image_url":"${url("card")}"},{"id":2,"status":2,"content":"一起的每一天",
        "image_url":"${url("card")}","digit_color":"#FFFFD54F"},{"id":3,"status":3,"content":"L","image_url":"${url("card")}"},
        {"id":5,"status":5,"content":"C","image_url":"${url("card")}"}],"state_config":{"light_unaccompanied_after_seconds":1,
        "churned_after_days":$churnDays},"last_companion_timestamp":$last,"companion_continuous_days":$days}"""
    )
    @Test
    fun smallWidgetsShowTheirServerDataAnsweredEncrypted() {
        // Every endpoint the small widgets fetch is served before any widget is added, so each
        // first fetch finds its answer.
        serve("api/widgets/daodao", data("""{"num":5,"than":1}"""))
        serve("api/widgets/question", data("""{"status":3,"seconds":0}"""))
        serve("api/widgets/diary/mood", data("""[{"avatar":"${url("avatar_me")}","diaryMood":"${url("mood_happy")}"},
            {"avatar":"${url("avatar_ta")}","diaryMood":"${url("mood_calm")}"}]"""))
        serve("api/widgets/menstruation", data("""{"status":1,"day":3,"date":"2025-05-20"}"""))
        serve("api/widgets/pet", data("""{"name":"团子","day":12,"stage":"stage_1"}"""))
        serve("api/widgets/better", data("""{"done_num":3,"total_num":5,"better":{"id":1,"goal_name":"早睡","icon":"${url("goal")}"},"is_all_done":false}"""))
        serve("api/widgets/companion", companion(now, days = 12))
        val daodao = Launcher.add("DaoDaoSmallWidgetProvider")
        assertEquals("5", until("5") { text(daodao, R.id.daodao_num_tv) })
        assertTrue(visible(daodao, R.id.daodao_increase_iv))
        assertFalse(visible(daodao, R.id.daodao_maintain_iv))
        // The last request's headers carry AESEnable YES, following the aes value setup wrote to
        // api/encrypt.
        assertEquals("YES", backend.lastHeaders!!.getFirst("AESEnable"))
        val (question, mood, menstruation, pet, better) = listOf("Question", "Mood", "Menstruation", "Pet", "Better")
            .map { Launcher.add("${it}SmallWidgetProvider") }
        val companion = Launcher.add("CompanionSmallWidgetProvider")
        assertEquals("待对方回答", until("待对方回答") { text(question, R.id.question_bottom_text) })
        assertEquals("提醒ta", text(question, R.id.question_button_des))
        assertFalse(visible(question, R.id.question_date_ll))
        // Polls until the self mood image is drawn; the avatar after it is then read without
        // waiting.
        assertEquals("#ffffff00", until("#ffffff00") { look(mood, R.id.mood_my_mood) })
        assertEquals("#ffff00ff", look(mood, R.id.mood_ta_avatar))
        assertEquals(listOf("第3天", "5月20日", "结束"), until(listOf("第3天", "5月20日", "结束")) {
            listOf(R.id.menstruation_remaining_tv, R.id.menstruation_date_tv, R.id.menstruation_date_suffix_tv).map { text(menstruation, it) }
        })
        assertEquals("团子 12", until("团子 12") { "${text(pet, R.id.pet_name_tv)} ${text(pet, R.id.pet_companion_tv)}" })
        assertFalse(visible(pet, R.id.pet_wrong_companion_ll))
        // 3 of 5 goals done gives 60%, shown beside the named progress image.
        assertEquals("60% @xzj_yqbt_yxyt_img", until("60% @xzj_yqbt_yxyt_img") { "${text(better, R.id.better_progress_tv)} ${look(better, R.id.better_progress_iv)}" })
        assertEquals("早睡 #ff000000", "${text(better, R.id.better_name_tv)} ${look(better, R.id.better_icon_iv)}")
        // Accompanied today: the day count, with the accompanied config's content and digit colour.
        assertEquals("12", until("12") { text(companion, R.id.companion_days_tv) })
        assertEquals("一起的每一天", text(companion, R.id.companion_dialog_tv))
        // The status-2 config's digit_color "#FFFFD54F" becomes the text colour; the hex literal
        // is a Long, and toInt keeps its ARGB bits.
        assertEquals(0xFFFFD54F.toInt(), shown<TextView>(companion, R.id.companion_days_tv)!!.currentTextColor)
    }

    @Test
    fun mediumWidgetsShowTheirServerData() {
        serve("api/widgets/middle/diary", data("""{"self":["${url("mood_happy")}","","","","","","${url("mood_calm")}"],"other":["","","","","","",""]}"""))
        serve("api/widgets/middle/menstruation", data("""{"status":1,"day":3,"date":"2025-05-20"}"""))
        serve("api/widgets/intimacy", data("""{"self":{"avatar":"${url("avatar_me")}","score":60},"other":{"avatar":"${url("avatar_ta")}","score":20},"petAvatar":"${url("pet")}"}"""))
        serve("api/widgets/diary/mood/today", data("""{"title":"今日","self":{"avatar":"${url("avatar_me")}","diary_mood":"${url("mood_happy")}",
            "mood_name":"开心","icon_bg_color":4294947584,"text_color":4294924066},"other":{"avatar":"","diary_mood":"","mood_name":""}}"""))
        val (mood, menstruation, intimacy, today) = listOf("MoodMedium", "MenstruationMedium", "IntimacyMedium", "TodayMoodMedium")
            .map { Launcher.add("${it}WidgetProvider") }
        // Today's date; the month title, year and seventh day slot are compared against it.
        val day = Calendar.getInstance()

        // Calendar's month is zero-based, hence the + 1.
        assertEquals("${day.get(Calendar.MONTH) + 1}月，${day.get(Calendar.YEAR)}", until("${day.get(Calendar.MONTH) + 1}月，${day.get(Calendar.YEAR)}") { text(mood, R.id.mood_medium_title_tv) })
        // The seventh and last day slot shows today's day of the month.
        assertEquals("${day.get(Calendar.DAY_OF_MONTH)}", text(mood, R.id.mood_medium_day7_tv))
        assertEquals("#ffffff00", until("#ffffff00") { look(mood, R.id.mood_medium_self_mood1_iv) })
        // Empty entries in the served lists show the shape drawable, while the seventh self entry
        // shows the calm image's look.
        assertEquals("@shape_99d2c5b1_45 #ff00ffff @shape_99d2c5b1_45", listOf(R.id.mood_medium_self_mood2_iv, R.id.mood_medium_self_mood7_iv, R.id.mood_medium_other_mood7_iv).joinToString(" ") { look(mood, it)!! })
        assertEquals("月经第3天 预测5月20日结束", until("月经第3天 预测5月20日结束") {
            listOf(R.id.menstruation_normal_top_prefix_tv, R.id.menstruation_normal_top_day_tv, R.id.menstruation_normal_top_suffix_tv).joinToString("") { text(menstruation, it).orEmpty() } +
                " " + text(menstruation, R.id.menstruation_normal_bottom_tv)
        })
        assertEquals("${day.get(Calendar.YEAR)}年${day.get(Calendar.MONTH) + 1}月", text(menstruation, R.id.menstruation_date_year_month_tv))
        // The bar is 160dp times the other's share of the two scores.
        assertEquals((40 * context.resources.displayMetrics.density).toInt(), until((40 * context.resources.displayMetrics.density).toInt()) {
            shown<android.widget.ImageView>(intimacy, R.id.intimacy_controller_iv)?.drawable?.intrinsicWidth
        })
        assertEquals("#ff0000ff #ffff00ff #ffff0000", until("#ff0000ff #ffff00ff #ffff0000") {
            listOf(R.id.intimacy_my_avatar_iv, R.id.intimacy_ta_avatar_iv, R.id.intimacy_suki_iv).joinToString(" ") { look(intimacy, it).toString() }
        })
        assertEquals("今日", until("今日") { text(today, R.id.today_mood_title_tv) })
        assertEquals("@xzj_xqrjzzjxtd_img", look(today, R.id.today_mood_title_underline_iv))
        assertFalse(visible(today, R.id.today_mood_title_underline_long_iv))
        // 4294924066 is beyond Int, so the served colour is a Long; toInt gives the same ARGB int
        // the TextView reports.
        assertEquals(4294924066L.toInt(), shown<TextView>(today, R.id.today_mood_self_mood_tv)!!.currentTextColor)
        assertEquals("开心", text(today, R.id.today_mood_self_mood_tv))
        // No mood name: the empty card, which has no name.
        assertFalse(visible(today, R.id.today_mood_other_mood_tv))
    }

    @Test
    fun petShowsOneViewPerGifFrame() {
        serve("api/widgets/pet", data("""{"name":"团子","day":12,"stage":"stage_1"}"""))
        store("suki.widget.store", "sukiGifRes", "${backend.url}images/pet.gif")
        val pet = Launcher.add("PetSmallWidgetProvider")
        // The test expects three child views for this GIF.
        assertEquals(3, until(3) { shown<ViewFlipper>(pet, R.id.pet_gif_iv)?.childCount })
        // url("pet") names a PNG, so after the refresh the flipper holds a single view.
        store("suki.widget.store", "sukiGifRes", url("pet"))
        refresh()
        assertEquals(1, until(1) { shown<ViewFlipper>(pet, R.id.pet_gif_iv)?.childCount })
    }

    @Test
    fun petGifFramesFitTheHostsBitmapMemory() {
        serve("api/widgets/pet", data("""{"name":"团子","day":12,"stage":"stage_1"}"""))
        // 12 frames of 200 x 200, each one colour: small when encoded, 1.9 MB as bitmaps.
        ImageIO.createImageOutputStream(File(folder, "images/frames.gif").apply { delete() }).use { out ->
            val writer = ImageIO.getImageWritersByFormatName("gif").next().apply { output = out; prepareWriteSequence(null) }
            // Each frame is one flat red level, i × 20 from 0 to 220, which stays inside 0..255.
            repeat(12) { i ->
                val frame = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).apply { createGraphics().run { color = java.awt.Color(i * 20, 0, 0); fillRect(0, 0, 200, 200) } }
                writer.writeToSequence(IIOImage(frame, null, null), null)
            }
            writer.endWriteSequence()
        }
        // The pet widget reads its GIF address from this store key, written as a string.
        store("suki.widget.store", "sukiGifRes", "${backend.url}images/frames.gif")
        val pet = Launcher.add("PetSmallWidgetProvider")
        // Each frame is decoded and scaled: the slowest widget to draw.
        val frames = until(12, 60000) { shown<ViewFlipper>(pet, R.id.pet_gif_iv)?.childCount }
        assertEquals(12, frames)
        // The host refuses views whose bitmaps take more than 6 bytes a screen pixel.
        val screen = Point().also { context.getSystemService(WindowManager::class.java).defaultDisplay.getRealSize(it) }
        // Sums the byteCount of each frame's decoded bitmap, after whatever scaling the widget
        // applied.
        val bytes = (0 until frames!!).sumOf { i ->
            val image = shown<ViewFlipper>(pet, R.id.pet_gif_iv)!!.getChildAt(i).findViewById<ImageView>(R.id.gif_helper_iv)
            (image.drawable as BitmapDrawable).bitmap.byteCount
        }
        // The bound is 6 bytes per pixel of the real screen size, e.g. 6 × 1080 × 1920 =
        // 12,441,600 bytes on a 1080 × 1920 screen; on failure, the message shows the sum.
        assertTrue("$bytes", bytes <= 6 * screen.x * screen.y)
    }

    @Test
    fun removingTheLastWidgetStopsItsRequestAlarm() {
        val widget = Launcher.add("DaoDaoSmallWidgetProvider")
        // Adding the first widget schedules one data-request alarm.
        assertEquals(1, alarms("action_request_widget_data").size)
        // The system hands each broadcast to a fresh provider instance.
        Launcher.send(widget, AppWidgetManager.ACTION_APPWIDGET_DELETED)
        // After DELETED and then DISABLED, the broadcasts the system sends for the last widget, no
        // request alarm remains.
        Launcher.send(widget, AppWidgetManager.ACTION_APPWIDGET_DISABLED)
        assertEquals(0, alarms("action_request_widget_data").size)
    }

    @Test
    fun refreshBroadcastAlarmAndCommonChannelFetchAgain() {
        serve("api/widgets/daodao", data("""{"num":5,"than":0}"""))
        serve("api/widgets/companion", companion(0))
        val daodao = Launcher.add("DaoDaoSmallWidgetProvider")
        val companion = Launcher.add("CompanionSmallWidgetProvider")
        // Both first fetches are drawn before the served files change.
        assertEquals("5", until("5") { text(daodao, R.id.daodao_num_tv) })
        assertEquals("D", until("D") { text(companion, R.id.companion_content_single_tv) })
        // Before the refresh and the alarm, which fetch the companion too: a late answer of theirs can't bring D back.
        serve("api/widgets/companion", companion(0).replace("\"D\"", "\"E\""))
        // refreshCompanionWidget answers true over the common channel and fetches again, so E
        // replaces D.
        assertEquals(true, app.call("app.suki/commonChannel", "refreshCompanionWidget", emptyMap<String, Any>())!!.value)
        assertEquals("E", until("E") { text(companion, R.id.companion_content_single_tv) })

        serve("api/widgets/daodao", data("""{"num":6,"than":0}"""))
        refresh()
        assertEquals("6", until("6") { text(daodao, R.id.daodao_num_tv) })
        serve("api/widgets/daodao", data("""{"num":7,"than":0}"""))
        // fireAlarms runs the scheduled request alarm, whose fetch brings the served 7.
        Launcher.fireAlarms("action_request_widget_data")
        assertEquals("7", until("7") { text(daodao, R.id.daodao_num_tv) })
    }

    @Test
    fun resetCodesBringBackTheEmptyLook() {
        serve("api/widgets/daodao", data("""{"num":5,"than":0}"""))
        serve("api/widgets/middle/diary", data("""{"self":[],"other":[]}"""))
        val daodao = Launcher.add("DaoDaoSmallWidgetProvider")
        val mood = Launcher.add("MoodMediumWidgetProvider")
        assertEquals("5", until("5") { text(daodao, R.id.daodao_num_tv) })
        assertTrue(until(true) { visible(mood, R.id.mood_medium_title_tv) })
        // The answer carries only a code and no data; the small widget then switches to its
        // default layout and background.
        serve("api/widgets/daodao", """{"code":90001}""")
        refresh()
        // Launcher.layout gives the widget's layout name, checked together with the background
        // look in one string.
        assertEquals("small_widget_default @zj_zzj_wpp_small", until("small_widget_default @zj_zzj_wpp_small") { "${Launcher.layout(daodao)} ${look(daodao, R.id.background)}" })

        // A matched user: after 70003 the medium default shows the other image; today-mood keeps its own layout.
        store("auth.store", "isMatch", 1)
        // Both codes are served before the today-mood widget is added, so its first fetch already
        // gets 30005.
        serve("api/widgets/middle/diary", """{"code":70003}""")
        serve("api/widgets/diary/mood/today", """{"code":30005}""")
        val today = Launcher.add("TodayMoodMediumWidgetProvider")
        refresh()
        assertEquals("@zzj_wkt_img", until("@zzj_wkt_img") { look(mood, R.id.background) })
        assertEquals("medium_widget_today_mood @xzj_xqrjzzjbg_img", "${Launcher.layout(today)} ${look(today, R.id.today_mood_background_iv)}")
        assertEquals("", text(today, R.id.today_mood_title_tv))
    }

    @Test
    fun menstruationKeepsItsViewOnOtherCodesAndWarnsOn60004() {
        // Status 4, with day 0 and no date, draws the no-record view.
        serve("api/widgets/menstruation", data("""{"status":4,"day":0,"date":""}"""))
        val widget = Launcher.add("MenstruationSmallWidgetProvider")
        assertTrue(until(true) { visible(widget, R.id.menstruation_without_record_view) })
        // Neither the 500 answer nor the missing file changes the view, which the next check reads
        // without waiting.
        serve("api/widgets/menstruation", """{"code":500,"msg":"busy"}""")
        refresh()
        remove("api/widgets/menstruation")
        refresh()
        assertTrue(visible(widget, R.id.menstruation_without_record_view))
        // Only 60004 switches the widget to the warning.
        serve("api/widgets/menstruation", """{"code":60004}""")
        refresh()
        assertTrue(until(true) { visible(widget, R.id.menstruation_warning_tv) })
    }

    @Test
    fun withoutATokenWidgetsShowTheEmptyLookAndTheCompanionAlarmStops() {
        serve("api/widgets/companion", companion(now, days = 3))
        val widget = Launcher.add("CompanionSmallWidgetProvider")
        assertEquals("3", until("3") { text(widget, R.id.companion_days_tv) })
        // An accompanied widget schedules one companion-state alarm.
        assertEquals(1, alarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE").size)
        // An empty token, stored as a string, logs the user out for the next fetch.
        store("cflogin.store", "token", "")
        refresh()
        assertEquals("@zj_zzj_wpp_small", until("@zj_zzj_wpp_small") { look(widget, R.id.background) })
        assertEquals(0, alarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE").size)
    }

    @Test
    fun companionStateAlarmFetchesRedrawsAndRearmsUntilChurned() {
        // One day before now, in seconds.
        val yesterday = now - 86400
        serve("api/widgets/companion", companion(yesterday, churnDays = 2))
        val widget = Launcher.add("CompanionSmallWidgetProvider")
        assertEquals("L", until("L") { text(widget, R.id.companion_content_single_tv) })
        // Unaccompanied since yesterday: the next change is the churn, two days after the last companion.
        assertEquals(listOf((yesterday + 2 * 86400) * 1000), alarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE").map { it.triggerAtMs })
        // answered waits for the alarm's fetch to reach the backend and be drawn; the user is not
        // yet churned, so the alarm is armed again.
        answered { Launcher.fireAlarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE") }
        assertEquals(1, alarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE").size)
        // Last companion three days ago, past the two churn days.
        serve("api/widgets/companion", companion(now - 3 * 86400, churnDays = 2))
        answered { Launcher.fireAlarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE") }
        assertEquals("C", until("C") { text(widget, R.id.companion_content_single_tv) })
        // Once churned, the widget shows C and no state alarm is left.
        assertEquals(0, alarms("com.fenlavo.suki.action.REFRESH_COMPANION_STATE").size)
    }

    @Test
    fun questionCountdownAlarmShowsItsSecondsAndRearmsByTheClockUntilZero() {
        serve("api/widgets/question", data("""{"status":0,"seconds":7260}"""))
        val widget = Launcher.add("QuestionSmallWidgetProvider")
        // 7260 s is exactly 2 h 1 min, drawn as 02时01分.
        assertEquals("02时01分", until("02时01分") { text(widget, R.id.question_date_tv) })
        // While counting down, the bottom text is hidden.
        assertFalse(visible(widget, R.id.question_bottom_text))
        // Sleeps past one second, so the clock has moved before the alarm fires.
        Thread.sleep(1100)
        // fireAlarms returns the fired intents; this one carries the 7260 it was armed with.
        assertEquals(7260, Launcher.fireAlarms("action_refresh_question_seconds").single().getIntExtra("remainingSeconds", 0))
        // The next one carries what is left by the clock.
        val next = alarms("action_refresh_question_seconds").single().operation
        // 7260 minus at least one elapsed second is at most 7259; the range allows up to ten
        // seconds.
        assertTrue(shadowOf(next).savedIntent.getIntExtra("remainingSeconds", 0) in 7250..7259)
        assertEquals("02时01分", until("02时01分") { text(widget, R.id.question_date_tv) })

        serve("api/widgets/question", data("""{"status":0,"seconds":0}"""))
        refresh()
        assertEquals("00时00分", until("00时00分") { text(widget, R.id.question_date_tv) })
        // With 0 seconds left, the fired alarm arms no next one.
        Launcher.fireAlarms("action_refresh_question_seconds")
        assertEquals(0, alarms("action_refresh_question_seconds").size)
        serve("api/widgets/question", data("""{"status":0,"seconds":7260}"""))
        refresh()
        // Serving 7260 again re-arms the alarm through a refresh, and deleting the widget then
        // cancels it.
        assertEquals(1, until(1) { alarms("action_refresh_question_seconds").size })
        Launcher.send(widget, AppWidgetManager.ACTION_APPWIDGET_DELETED)
        assertEquals(0, alarms("action_refresh_question_seconds").size)
    }

    @Test
    fun questionAlarmIsCancelledWhenTheStatusLeavesZero() {
        serve("api/widgets/question", data("""{"status":0,"seconds":7260}"""))
        val widget = Launcher.add("QuestionSmallWidgetProvider")
        assertEquals(1, until(1) { alarms("action_refresh_question_seconds").size })
        // Status 2 takes the widget off the countdown, to the two question texts and no alarm.
        serve("api/widgets/question", data("""{"status":2,"seconds":0}"""))
        refresh()
        assertEquals("待回答 GO", until("待回答 GO") { "${text(widget, R.id.question_bottom_text)} ${text(widget, R.id.question_button_des)}" })
        assertEquals(0, alarms("action_refresh_question_seconds").size)
    }
}
