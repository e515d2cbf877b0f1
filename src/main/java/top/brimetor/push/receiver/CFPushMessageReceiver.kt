/*
 * Relays push events to ReceiverListener objects kept in one static list, shared by receiver
 * instances and callers of the companion functions. Arrivals are passed on unchanged. Registration
 * and notification-settings callbacks first store the token or the on/off state, then pass the
 * user id from the PushReport store. A tap reaches listeners only when a caller hands the launched
 * intent to dispatchNotificationIntent.
 */
package top.brimetor.push.receiver

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import org.json.JSONObject
import app.deviceinfo.DeviceSync
import top.brimetor.push.http.PushReport
import wh.ReceiverListener

class CFPushMessageReceiver : JPushMessageReceiver() {

    companion object {
        private var receiverListeners: MutableList<ReceiverListener>? = ArrayList()

        fun addReceiverListener(listener: ReceiverListener) {
            receiverListeners?.add(listener)
        }

        fun dispatchNotificationIntent(intent: Intent) {
            val data = intent.extras?.getString("notification_data") ?: ""
            if(TextUtils.isEmpty(data)) return
            // Blanking the extra makes a second dispatch of the same intent stop at the empty
            // check, so one tap is delivered once.
            intent.putExtra("notification_data", "")
            JSONObject(data).also {
                receiverListeners?.map { listener ->
                    listener.onNotificationOpened(
                        it.optString("data"),
                        it.optString("msg_id")
                    )
                }
            }
        }

        fun clearReceiverListeners() {
            receiverListeners?.clear()
            // Once the list is null, later adds, dispatches and receiver callbacks do nothing for
            // good.
            receiverListeners = null
        }
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        message ?: return
        receiverListeners?.map { it.onNotificationArrived(message) }
    }

    override fun onRegister(context: Context?, token: String) {
        // isBlank already covers the empty case; a blank token is neither saved nor reported.
        if(token.isEmpty() || token.isBlank()) return
        DeviceSync.savePushToken(token)
        val uid = PushReport.getStore().getString("user_id", "") ?: ""
        receiverListeners?.map { it.onRegistration(token, uid) }
    }

    override fun onNotificationSettingsCheck(context: Context?, isOn: Boolean, source: Int) {
        super.onNotificationSettingsCheck(context, isOn, source)
        PushReport.getStore().putBoolean("pushState", isOn)
        // This is the token last saved by onRegister through DeviceSync, or "" when none comes
        // back.
        val registrationId = DeviceSync.getPushToken() ?: ""
        val uid = PushReport.getStore().getString("user_id", "") ?: ""
        receiverListeners?.map { it.onRegistration(registrationId, uid) }
    }
}
