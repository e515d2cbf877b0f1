/*
 * Push events that a receiver forwards, as plain strings or the push SDK's notification message.
 */
package wh

import cn.jpush.android.api.NotificationMessage

/**
 * What CFPushMessageReceiver hands on: a notification click, an arrived notification, a registration.
 */
interface ReceiverListener {
    fun onNotificationOpened(data: String, msgId: String)

    fun onNotificationArrived(message: NotificationMessage)

    fun onRegistration(token: String, uid: String)
}
