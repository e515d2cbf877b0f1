package top.brimetor.base

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The `path:` routes of fplugin.base/channel; no such method is named in the app. */
object PathHandler {
    fun methodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
