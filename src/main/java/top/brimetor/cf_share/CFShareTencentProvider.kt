/*
 * Routes Flutter method-channel calls to the Tencent share wrapper: installation check, init with
 * an app id from remote config, and sharing to QZone or QQ chat. Share calls parse their arguments
 * on the IO dispatcher, then on the main dispatcher hand the data to shareWithPlatform. That
 * method registers a one-shot ShareResultCallback with TencentInstance before starting the share.
 * The callback turns the SDK result into a CFShareResult JSON reply and unregisters itself.
 */
package top.brimetor.cf_share

import android.app.Activity
import android.content.Context
import app.ads.callback.TencentResultCallback
import config.RemoteConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.brimetor.cf_share.models.CFShareData
import top.brimetor.cf_tencent.SharePlatform
import top.brimetor.cf_tencent.TencentInstance
import top.brimetor.cf_tencent.model.CFTencentShareData
import top.brimetor.cf_tencent.model.CallbackResult

object CFShareTencentProvider {

    /**
     * Replies to the Flutter result with the share outcome; ref holds this same instance so it can
     * remove itself from TencentInstance.
     */
    class ShareResultCallback(
        private val result: MethodChannel.Result,
        private val ref: Ref.ObjectRef<TencentResultCallback>
    ) : TencentResultCallback {
        override fun onShareResult(res: CallbackResult) {
            val code = runCatching {
                // Maps the SDK code to the enum by ordinal; if nothing matches (say code 99),
                // first throws and runCatching falls back to unKnow.
                CFShareResultCode.values().first { it.ordinal == res.code }
            }.getOrElse {
                CFShareResultCode.unKnow
            }
            result.success(CFShareResult(code, res.message).toJson())
            // Unregister after the first delivered result
            ref.element?.let {
                TencentInstance.removeCallback(
                    it
                )
            }
            // Clearing the holder means a repeated call finds nothing left to remove.
            ref.element = null
        }
    }

    fun shareWithPlatform(
        activity: Activity?,
        cfShareData: CFShareData,
        type: Int?, result: MethodChannel.Result
    ) {
        val data: CFTencentShareData? = cfShareData.getTencentData()
        // type must equal some SharePlatform ordinal; null or an unmatched value makes first throw
        // before the parameter check below runs.
        val sharePlatform = SharePlatform.values().first { it.ordinal == type }
        if (data == null || activity == null) {
            result.success(CFShareResult(CFShareResultCode.paramsErr, "参数异常").toJson())
            return
        }
        // The callback needs a handle to itself for removal, so the holder is created first and
        // filled with the instance that captures it.
        val ref = Ref.ObjectRef<TencentResultCallback>()
        ref.element = ShareResultCallback(result, ref)
        // Registered before share starts so the listener is already in place when a result is
        // delivered.
        TencentInstance.addCallback(ref.element!!)
        TencentInstance.share(activity, data, sharePlatform)
    }

    fun handleMethodCall(
        context: Context, activity: Activity?, call: MethodCall,
        result: MethodChannel.Result
    ) {
        when (call.method) {
            "tencent:isInstalled" -> {
                result.success(TencentInstance.isQQInstalled(context))
            }

            "tencent:init" -> {
                // The app id falls back to an empty string when the key is absent; the elvis below
                // also covers a null return.
                val id = RemoteConfig.getInstance().getString("tencent/appId","")
                TencentInstance.initTencent(context,id ?: "")
                result.success(true)
            }

            "tencent:circle_share" -> {
                GlobalScope.launch(Dispatchers.Main) {
                    // Parsing runs on the IO dispatcher; the coroutine then resumes on Main to
                    // reply and launch the share with the activity.
                    val data: CFShareData? = (withContext(Dispatchers.IO) {
                        // call.arguments must be a map; any other type makes this cast throw.
                        CFShareData.parse(context, call.arguments as Map<String, Any>)
                    })
                    if (data == null) {
                        result.success(
                            CFShareResult(
                                CFShareResultCode.paramsErr,
                                "参数为空"
                            ).toJson()
                        )
                        return@launch
                    }
                    shareWithPlatform(
                        activity,
                        data,
                        SharePlatform.QZone.ordinal,
                        result
                    )
                }
            }

            "tencent:chat_share" -> {
                GlobalScope.launch(Dispatchers.Main) {
                    val data: CFShareData? = withContext(Dispatchers.IO) {
                        CFShareData.parse(context, call.arguments as Map<String, Any>)
                    }
                    if (data == null) {
                        result.success(
                            CFShareResult(
                                CFShareResultCode.paramsErr,
                                "参数为空"
                            ).toJson()
                        )
                        return@launch
                    }
                    shareWithPlatform(
                        activity,
                        data,
                        SharePlatform.QChat.ordinal,
                        result
                    )
                }
            }
            else -> {
                // Any method name not listed above is reported to Flutter as unimplemented.
                result.notImplemented()
            }
        }
    }
}
