/*
 * Runs an Alipay authorization through the SDK's AuthTask and reports the outcome to a Flutter
 * MethodChannel result as an AuthResult map. The object is its own main-thread coroutine scope.
 * Each startAuth call launches a coroutine that moves to Dispatchers.IO for the blocking authV2
 * call, then returns to the main thread to reply. Each path ends in a single result.success call,
 * failures included, so the Dart side never gets an error reply from here.
 */
package pub.brimetor.top.cf_alipay_auth.core

import android.app.Activity
import com.alipay.sdk.app.AuthTask
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object CFAlipay : CoroutineScope by MainScope() {
    fun startAuth(activity: Activity, authInfo: String, result: MethodChannel.Result) {
        AliPayLogger.logInfo("CFAlipay auth launch authInfoLength=${authInfo.length}")
        // A weak reference lets the activity be collected if it is destroyed while the coroutine
        // waits. The IO block then sees null and skips the SDK call.
        val activityRef = WeakReference(activity)
        launch {
            val response = withContext(Dispatchers.IO) {
                val resolvedActivity = activityRef.get()
                if (resolvedActivity != null) {
                    AliPayLogger.logInfo("CFAlipay AuthTask authV2 start activity=${resolvedActivity.javaClass.simpleName}")
                    runCatching {
                        AuthTask(resolvedActivity).authV2(authInfo, true)
                    }.getOrElse {
                        AliPayLogger.logError("CFAlipay AuthTask authV2 exception", it)
                        null
                    }
                } else {
                    AliPayLogger.logInfo("CFAlipay AuthTask skipped: activity reference is null")
                    null
                }
            }

            // Null covers both a collected activity and an exception thrown by authV2. Both reply
            // with errorCode -3 and an empty resultCode.
            if (response == null) {
                AliPayLogger.logInfo("CFAlipay auth failed: response is null")
                result.success(
                    AuthResult(
                        success = false,
                        errorCode = -3,
                        msg = "支付异常",
                    ).toMap(),
                )
                return@launch
            }

            AliPayLogger.logInfo(
                "CFAlipay auth response status=${response["resultStatus"]} keys=${response.keys.joinToString(",")}",
            )

            // A missing status becomes the literal string "null" and falls to the else branch. For
            // example, a map without resultStatus yields errorCode -3 and resultCode "null".
            val resultStatus = response["resultStatus"] ?: "null"
            // Only "9000" counts as success and only "6001" maps to errorCode -2. Every branch
            // passes the raw response through as resultData.
            val authResult = when (resultStatus) {
                "9000" -> AuthResult(
                    success = true,
                    errorCode = 0,
                    msg = "授权成功",
                    resultCode = resultStatus,
                    resultData = response,
                )
                "6001" -> AuthResult(
                    success = false,
                    errorCode = -2,
                    msg = "取消授权",
                    resultCode = resultStatus,
                    resultData = response,
                )
                else -> AuthResult(
                    success = false,
                    errorCode = -3,
                    msg = "授权失败",
                    resultCode = resultStatus,
                    resultData = response,
                )
            }

            AliPayLogger.logInfo(
                "CFAlipay auth result success=${authResult.success} errorCode=${authResult.errorCode} msg=${authResult.msg} resultCode=${authResult.resultCode}",
            )
            // This runs on the main dispatcher, which is the thread Flutter requires for replying
            // to a method call.
            result.success(authResult.toMap())
        }
    }
}
