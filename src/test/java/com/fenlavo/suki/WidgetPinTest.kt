/*
 * Drives Dart's createWidget call through the launcher, then checks the pinned widget, its views
 * and the createWidgetStatus values the app reports back to Dart. Each test removes or serves the
 * widget's endpoint file, so until a refresh fetches, the view can only show the data passed in
 * the call.
 */
package com.fenlavo.suki

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetPinTest : WidgetTestBase() {
    @Test
    fun createWidgetPinsAWidgetShowingThePassedDataUntilItsRefresh() {
        // With the endpoint's file deleted, the 5 checked below can only come from the call's
        // data.
        remove("api/widgets/daodao")
        val reply = Launcher.call(app, "app.suki/widget/create", "createWidget", """{"type":"daodao","isSmall":true,"data":{"num":5,"than":0}}""")!!
        val widget = Launcher.ids().single()
        assertEquals("DaoDaoSmallWidgetProvider", Launcher.manager.getAppWidgetInfo(widget).provider.className.substringAfterLast('.'))
        assertEquals("5", until("5") { text(widget, R.id.daodao_num_tv) })
        assertTrue(visible(widget, R.id.daodao_maintain_iv))
        // statuses() lists the arguments of each createWidgetStatus call; a single pin leaves
        // exactly one, 0.
        assertEquals(listOf(0), until(listOf(0)) { statuses() })
        // The call is answered too, so Dart's await ends; the outcome is the status.
        assertEquals("success", reply.await(200).kind)
        serve("api/widgets/daodao", data("""{"num":6,"than":1}"""))
        refresh()
        assertEquals("6", until("6") { text(widget, R.id.daodao_num_tv) })
        assertEquals("notImplemented", app.call("app.suki/widget/create", "removeWidget", emptyMap<String, Any>())!!.kind)
    }

    @Test
    fun aMemorialRecordIsPinnedOnceThenRedrawn() {
        remove("commemorations")
        val widget = create("memorial", false, record(9, "2020-05-20", title = "旅行"))!!
        // The record's id, 9, is kept in the widget's options under "id", next to the drawn title.
        assertEquals("旅行 9", "${text(widget, R.id.title)} ${Launcher.manager.getAppWidgetOptions(widget).getInt("id")}")
        // Creating with the same id again adds no widget, so create returns null, yet the existing
        // widget is redrawn with the new title.
        assertNull(create("memorial", false, record(9, "2020-05-20", title = "去旅行")))
        assertEquals("去旅行", text(widget, R.id.title))
        // One status for the pin, one for the redraw.
        assertEquals(listOf(0, 2), until(listOf(0, 2)) { statuses() })
    }

    @Test
    fun aRefusedPinOrABlockedMakerReportsFailWithoutAWidget() {
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(false)
        assertNull(create("daodao", true, """{"num":1,"than":0}"""))
        shadowOf(Launcher.manager).setRequestPinAppWidgetSupported(true)
        // With pinning supported again, a device reporting this manufacturer still gets no widget;
        // each of the two failures reports 1.
        ShadowBuild.setManufacturer("vivo")
        assertNull(create("daodao", true, """{"num":1,"than":0}"""))
        assertEquals(listOf(1, 1), until(listOf(1, 1)) { statuses() })
    }

    @Test
    fun aPinnedMediumMoodKeepsItsMoods() {
        remove("api/widgets/middle/diary")
        val moods = """["${url("mood_happy")}","","","","","","${url("mood_calm")}"]"""
        val widget = create("mood", false, """{"Self":$moods,"Other":$moods,"moodData":[]}""")!!
        // Slots 1 and 7 hold image URLs, and slot 2 holds an empty string, which shows the shape
        // drawable instead; the other's first slot matches self's first.
        assertEquals("#ffffff00 @shape_99d2c5b1_45 #ff00ffff #ffffff00", listOf(R.id.mood_medium_self_mood1_iv, R.id.mood_medium_self_mood2_iv,
            R.id.mood_medium_self_mood7_iv, R.id.mood_medium_other_mood1_iv).joinToString(" ") { look(widget, it).toString() })
    }
}
