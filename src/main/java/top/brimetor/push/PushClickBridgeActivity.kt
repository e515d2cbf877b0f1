/*
 * Turns a notification tap into a launch of the app's MainActivity. It shows an empty full-screen
 * view with a transparent status bar and no transition animation. It then reads the push extras
 * from its own intent and packs a message id and a data string into one JSON object. That object
 * travels as the "notification_data" extra, the key dispatchNotificationIntent reads and clears.
 */
package top.brimetor.push

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import org.json.JSONObject

class PushClickBridgeActivity: FragmentActivity() {

    fun makeStatusBarTransparent(window: Window?) {
        window ?: return
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // blendARGB with ratio 0 returns its first color unchanged, so the status bar ends up
            // fully transparent.
            statusBarColor = ColorUtils.blendARGB(0x00000000, 0, 0f)
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        makeStatusBarTransparent(window)
        overridePendingTransition(0, 0)
        val contentView  = LinearLayout(this)
        //设置view的属性
        val layoutParams  = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        contentView.layoutParams = layoutParams
        // 0x000000 has an alpha of zero, so this background is transparent rather than black.
        contentView.setBackgroundColor(0x000000)


        setContentView(contentView)
        val extrasJson = intent.extras?.getString("JMessageExtra") ?: ""
        // If "JMessageExtra" is missing, JSONObject("") throws and msgId becomes "". If "n_extras"
        // is absent, msgId is null, putOpt then leaves out the key, and a later
        // optString("msg_id") yields "".
        val msgId = try {
            val extras = JSONObject(extrasJson) // 解析参数
            extras.optJSONObject("n_extras")?.optString("msg_id")
        } catch (e: Exception) {
            ""
        }
        val data = intent.extras?.getString("data") ?: ""
        val payload = JSONObject()
        payload.putOpt("msg_id", msgId)
        payload.putOpt("data", data)

        startActivity(Intent().apply {
            setClassName(packageName, "${packageName}.MainActivity")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("notification_data", payload.toString())
        })


        // Finishing right after the launch keeps this blank screen out of the back stack.
        finish()

    }
}
