package top.brimetor.base

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The `push:` routes of fplugin.base/channel; no such method is named in the app. */
object PushHandler {
    fun methodCall(activity: Activity?, call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
