/*
 * Bridges the "cf_oaid" Flutter method channel to updateOAIDInfo so Dart can request oaid, vaid
 * and adid values. Engine attach must run first, since it creates the context reference, channel
 * and coroutine scope that calls use. A "syncOaid" call is answered at once with true while the
 * work runs on the IO dispatcher, and the values arrive later as a separate "syncOaidResult" call
 * on the main thread.
 */
package top.brimetor.cf_oaid

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber

class CfOaidPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Null before attach and after detach, in which case a sync returns early.
     */
    private var contextRef: WeakReference<Context>? = null
    private lateinit var channel: MethodChannel
    private lateinit var pluginScope: CoroutineScope

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromActivity() {
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        contextRef = WeakReference(flutterPluginBinding.applicationContext)
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_oaid")
        // SupervisorJob keeps one failed coroutine from cancelling later ones in this scope.
        pluginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        contextRef = null
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "syncOaid") {
            pluginScope.launch(Dispatchers.IO) {
                syncOaidInner(call)
            }
            // Sent before the sync finishes, so true only means the request was started.
            result.success(true)
        } else {
            result.notImplemented()
        }
    }

    private fun sendOaidResultToFlutter(oaid: String, vaid: String, adid: String) {
        pluginScope.launch(Dispatchers.Main) {
            // Method channel calls must run on the main thread, hence the Main dispatcher.
            channel.invokeMethod(
                "syncOaidResult", mapOf(
                    "oaid" to oaid,
                    "vaid" to vaid,
                    "adid" to adid
                )
            )
        }
    }

    private suspend fun syncOaidInner(call: MethodCall) {
        runCatching {
            @Suppress("UNCHECKED_CAST") val map = call.arguments as? Map<String, Any?> ?: emptyMap()
            // Because runCatching is inline, these returns exit syncOaidInner, so a missing
            // context or non-text "oaidCert" ends the sync with nothing sent to Dart.
            val ctx = contextRef?.get() ?: return
            val oaidCert = (map["oaidCert"] as? CharSequence)?.toString() ?: return
            updateOAIDInfo(ctx, oaidCert, object : OAIDCallback {
                override fun onResult(oaid: String?, vaid: String?, adid: String?) {
                    // Nulls become empty strings so the map always carries all three keys.
                    sendOaidResultToFlutter(oaid ?: "", vaid ?: "", adid ?: "")
                }
            })
        }.onFailure {
            Timber.tag("OAIDHelper").e(it.stackTraceToString())
        }
    }
}
