/*
 * Starts the app through StartedApp and checks what that start leaves behind: the method channels
 * on MainActivity's engine messenger, the widget status channel, and a total-memory figure that is
 * read from a shadowed ActivityManager and answered over the common channel.
 */
package com.fenlavo.suki

import android.app.ActivityManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashOpensMainActivityWithItsChannels() {
        // Cleared before the start, so the not-null check below can only pass if this start set it
        // again.
        WidgetChannel.statusChannel = null
        val app = StartedApp.start()
        assertTrue(RuntimeEnvironment.getApplication() is SukiApp)
        val channels = app.messenger.methodChannels()
        for (name in listOf("app.suki/commonChannel", "app.suki/setting", "app.suki/widget/create", "app.suki/kuaishou")) {
            assertTrue(name, name in channels)
        }
        // The status channel only carries calls to Dart.
        assertTrue(WidgetChannel.statusChannel != null)
    }

    @Test
    fun totalMemoryAnswersThroughTheCommonChannel() {
        val context = RuntimeEnvironment.getApplication()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // 6 × 1024³ = 6,442,450,944 bytes is past Int's range, hence the Long factor; the reply
        // must equal it as a Long.
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 6L * 1024 * 1024 * 1024 })
        val reply = StartedApp.start().call("app.suki/commonChannel", "getTotalMemory")!!
        assertEquals(6L * 1024 * 1024 * 1024, reply.value)
    }
}
