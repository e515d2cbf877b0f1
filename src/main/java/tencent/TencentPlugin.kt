/*
 * Flutter plugin whose init call on the cf_as_tencent_platform channel configures a_2 with an
 * action set id and a secret key, optionally sets a user id, and reports START_APP. A successful
 * init sets the started flag, after which the lifecycle observer reports START_APP again each time
 * the attached activity resumes. The activity attach and detach callbacks, including the
 * configuration-change pair, add and remove that one observer on the activity lifecycle. Engine
 * detach clears the context and resets started.
 */
package tencent

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.qq.gdt.action.a_2
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.lang.ref.WeakReference

class TencentPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel : MethodChannel
    /**
     * Held weakly; init silently skips SDK setup when the context is gone, for example after
     * engine detach.
     */
    private var context: WeakReference<android.content.Context>? = null
    private var lifecycle: Lifecycle? = null
    private var started = false
    /**
     * Only acts once init has succeeded; resumes before that are ignored.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && started) {
            a_2.g("START_APP")
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cf_as_tencent_platform")
        channel.setMethodCallHandler(this)
        context = WeakReference(flutterPluginBinding.applicationContext)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else if (call.method == "init") {
            // Non-map arguments skip all setup yet still answer success(null), so the Dart side
            // gets the same reply either way.
            if (call.arguments is Map<*, *>) {
                val actionSetId = call.argument<String>("actionSetId") ?: ""
                val secretKey = call.argument<String>("secretKey") ?: ""
                // Setup needs both values non-empty; a missing value is read as an empty string,
                // which skips this block while userId is still applied below.
                if (actionSetId.isNotEmpty() && secretKey.isNotEmpty()) {
                    val appContext = context?.get()
                    if (appContext != null) {
                        // These a_2 calls run in this order, and started is set before the first
                        // START_APP so that later resumes also report.
                        a_2.i(false)
                        Log.d("myth", "init sdk: $actionSetId")
                        a_2.d(appContext, actionSetId, secretKey)
                        a_2.k()
                        started = true
                        a_2.g("START_APP")
                    }
                }
                val userId = call.argument<String>("userId") ?: ""
                if (userId.isNotEmpty()) {
                    Log.d("myth", "init setUserUniqueId: $userId")
                    a_2.j(userId)
                }
            }
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        context = null
        started = false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        lifecycle = resolveLifecycle(binding)
        lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onDetachedFromActivity() {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Takes the new binding's lifecycle after a configuration change, because the previous one
        // was dropped in onDetachedFromActivityForConfigChanges.
        lifecycle = resolveLifecycle(binding)
        lifecycle?.addObserver(lifecycleObserver)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
    }

    // Falls back to reflection when the binding does not hand out a Lifecycle directly
    private fun resolveLifecycle(binding: ActivityPluginBinding): Lifecycle? {
        // Tries, in order, the object itself, a public getLifecycle() method and then a declared
        // lifecycle field; if all of them fail it returns null and no resume events are observed.
        val lifecycleProvider = binding.lifecycle
        if (lifecycleProvider is Lifecycle) {
            return lifecycleProvider
        }
        return try {
            val method = lifecycleProvider.javaClass.getMethod("getLifecycle")
            method.invoke(lifecycleProvider) as? Lifecycle
        } catch (e: Throwable) {
            try {
                val field = lifecycleProvider.javaClass.getDeclaredField("lifecycle")
                field.isAccessible = true
                field.get(lifecycleProvider) as? Lifecycle
            } catch (e1: Throwable) {
                null
            }
        }
    }
}
