/*
 * Opens the media picker through the cf_asset_picker channel and completes it by calling the
 * picker library's result listener directly, as a selection would. The helper starts the picker
 * and checks that the reply is still pending, which the tests then settle by a pick or a cancel.
 * The pick's LocalMedia fields come back renamed in a JSON string, and a call made with no
 * activity gets an error.
 */
package top.brimetor.cf_asset_picker

import com.fenlavo.suki.StartedApp
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssetPickerTest {
    /** Opens the picker through the app's cf_asset_picker channel; the reply waits for the picker's listener. */
    private fun openPicker(app: StartedApp, args: Map<String, Any?>): StartedApp.Reply {
        // The library's double-tap guard is static; a new process starts with it clear.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // A Reply the test keeps, since the answer arrives only when the listener is called later.
        val reply = StartedApp.Reply()
        app.messenger.callPlatform("cf_asset_picker", "pickerImage", args, reply)
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(app.main).nextStartedActivity.component!!.className)
        // A null kind after 50 ms means the picker has not answered before any selection.
        assertEquals(null, reply.await(50).kind)
        return reply
    }

    @Test
    fun aPickAnswersTheMediaAsJson() {
        val app = StartedApp.start()
        val reply = openPicker(app, mapOf("chooseMode" to 1, "maxSelectNum" to 3, "isCompress" to true, "needLivePhoto" to true))
        // 64 zero bytes followed by the LIVE_ mark, so only the file's ending marks it as a live
        // photo.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(64) + "LIVE_0001".toByteArray()) }
        val media = LocalMedia().apply {
            id = 42; chooseModel = 1; width = 640; height = 480; fileName = "a.jpg"; dateAddedTime = 1700000000
            mimeType = "image/jpeg"; realPath = photo.path; compressPath = "/c/a.jpg"
        }
        // Calls the listener the picker registered, which answers the pending reply.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
        val picked = JSONArray(reply.await(1000).value as String).getJSONObject(0)
        // The numeric id comes back as a string; chooseModel becomes typeInt, fileName title,
        // dateAddedTime createDateSecond, realPath path and compressPath specialPath.
        assertEquals("42", picked.getString("id"))
        assertEquals(1, picked.getInt("typeInt"))
        assertEquals(640, picked.getInt("width"))
        assertEquals("a.jpg", picked.getString("title"))
        assertEquals(1700000000L, picked.getLong("createDateSecond"))
        assertEquals(photo.path, picked.getString("path"))
        assertEquals("/c/a.jpg", picked.getString("specialPath"))
        // The file ends with a motion photo's LIVE_ mark.
        assertEquals(true, picked.getBoolean("isLivePhotoAsset"))
    }

    @Test
    fun cancellingAnswersNull() {
        val app = StartedApp.start()
        val reply = openPicker(app, mapOf("chooseMode" to 1))
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onCancel()
        reply.await(1000)
        // A cancel is a success whose value is null, not an error.
        assertEquals("success", reply.kind)
        assertEquals(null, reply.value)
    }

    @Test
    fun withoutAnActivityThePickerAnswersNoActivity() {
        val app = StartedApp.start()
        // With the plugins detached the picker has no activity, so the call answers at once
        // without starting any screen.
        app.engine.plugins.detachFromActivity()
        val reply = app.call("cf_asset_picker", "pickerImage", mapOf("chooseMode" to 1))!!
        assertEquals("NO_ACTIVITY" to "Activity is null", reply.code to reply.message)
    }
}
