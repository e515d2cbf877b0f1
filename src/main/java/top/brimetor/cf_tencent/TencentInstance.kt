/*
 * Holds the process-wide Tencent SDK instance and coordinates login and share requests with the
 * result callbacks registered through addCallback. initTencent must run first; until then login
 * and share report failure. login and share hand a listener to the SDK and park it in
 * loginListener or shareListener, where handleActivityResult later finds it by request code and
 * consumes it, while cancelPending resolves whatever is still parked as a cancellation. The
 * listeners fan results out to the callbacks list, which is guarded by its own monitor.
 */
package top.brimetor.cf_tencent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.connect.UnionInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.ads.callback.TencentResultCallback
import top.brimetor.cf_base_log.Logger2
import top.brimetor.cf_tencent.model.CFTencentShareData
import top.brimetor.cf_tencent.model.CallbackResult

object TencentInstance {
    private var tencent: Tencent? = null

    private var loginListener: IUiListener? = null
    private var shareListener: ShareListener? = null

    private val callbacks = mutableListOf<TencentResultCallback>()

    fun initTencent(context: Context, appId: String) {
        Logger2.getInstance().info("cf_tencent", "initTencent :$appId")
        // Later calls are ignored, so a different appId after the first call has no effect.
        if (tencent != null) {
            return
        }
        Tencent.setIsPermissionGranted(true)
        // The file provider authority is derived from the package name, e.g. package
        // com.example.app gives com.example.app.fileprovider.
        tencent =
            Tencent.createInstance(appId, context, "${context.packageName}.fileprovider")
    }

    fun isQQInstalled(context: Context): Boolean {
        // Returns false before initTencent, so login and share treat an uninitialised SDK like a
        // missing app.
        return tencent?.isQQInstalled(context) ?: false
    }

    fun addCallback(callback: TencentResultCallback) {
        synchronized(callbacks) {
            callbacks.add(callback)
        }
    }

    fun removeCallback(callback: TencentResultCallback) {
        synchronized(callbacks) {
            callbacks.remove(callback)
        }
    }

    fun getCallbacks(): List<TencentResultCallback> {
        // Returns the live list, not a copy; the listeners use it as their lock object and read
        // entries through copyCallbacks.
        return callbacks
    }

    fun cancelPending() {
        // Each listener is notified before being cleared; a share already marked started reports
        // success, a pending login reports the cancel failure through AuthListener.
        loginListener?.onCancel()
        loginListener = null
        shareListener?.onCancel()
        shareListener = null
    }

    fun login(activity: Activity) {
        Logger2.getInstance().info("cf_tencent", "开始授权登录qq，auth")
        var authListener = AuthListener()
        if (tencent != null && isQQInstalled(activity)) {
            var loginListener = LoginListener(authListener, activity)
            // A null instance maps to -1; only 0 and 1 count as a started login.
            val code = tencent?.login(activity, "all", loginListener) ?: -1
            if (code == 0 || code == 1) {
                // Stored so handleActivityResult can route the login result here; the local name
                // shadows the field, hence this.
                this.loginListener = loginListener
            } else {
                authListener.onError(null)
            }
        } else {
            // Without an SDK instance or installed app no listener exists, so the failure goes
            // straight to each callback in a snapshot.
            synchronized(callbacks) {
                for (callback in copyCallbacks()) {
                    callback.onAuthResult(CallbackResult.failure(error = "授权失败"))
                }
            }
        }
    }

    fun share(activity: Activity, data: CFTencentShareData, sharePlatform: SharePlatform) {
        Logger2.getInstance().info("cf_tencent", "发起qq分享")
        // The share builders are suspend functions, so the request runs in a coroutine on the main
        // dispatcher and results arrive after share returns.
        MainScope().launch(Dispatchers.Main) {
            val tencent = getTencent()
            var shareListener = ShareListener()
            if (isQQInstalled(activity) && tencent != null) {
                if (sharePlatform == SharePlatform.QChat && !Tencent.isSupportShareToQQ(activity)) {
                    shareListener.onError(null)
                    return@launch
                } else if (sharePlatform == SharePlatform.QZone && !Tencent.isSupportPushToQZone(
                        activity
                    )
                ) {
                    shareListener.onError(null)
                    return@launch
                }

                val param = Bundle()
                if (sharePlatform == SharePlatform.QZone) {
                    qzoneShareBuild(activity, param, data)
                } else {
                    qchatShareBuild(activity, param, data)
                }
                // An empty bundle means the builder handled no branch for this type, e.g. type 0
                // sent to SharePlatform.QChat.
                if (param.isEmpty) {
                    shareListener.onError(null)
                    return@launch
                }

                // Published before the SDK call so handleActivityResult can find it when the
                // result comes back.
                this@TencentInstance.shareListener = shareListener
                if (sharePlatform == SharePlatform.QZone) {
                    if (data.type == 2) {
                        // 图文
                        tencent.shareToQzone(activity, param, shareListener)
                    } else {
                        tencent.publishToQzone(activity, param, shareListener)
                    }
                    // Marked started only after the SDK call returns; from then on a cancel
                    // reports success.
                    shareListener.setStarted(true)
                } else if (sharePlatform == SharePlatform.QChat) {
                    tencent.shareToQQ(activity, param, shareListener)
                    shareListener.setStarted(true)
                } else {
                    // Any other platform cancels the just-stored listener while started is still
                    // false, so callbacks receive the cancel failure.
                    this@TencentInstance.shareListener?.onCancel()
                    this@TencentInstance.shareListener = null
                }
            } else {
                shareListener.onError(null)
            }
        }
    }

    fun getTencent(): Tencent? = tencent

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Codes 11101 and 10102 go to the pending login listener, 10103 and 10104 to the pending
        // share listener.
        if (requestCode == 11101 || requestCode == 10102) {
            val listener = loginListener
            if (listener != null) {
                val handle = Tencent.onActivityResultData(requestCode, resultCode, data, listener)
                // Cleared after one delivery, so a repeated result for the same request returns
                // false.
                loginListener = null
                return handle
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            val listener = shareListener
            if (listener != null) {
                val handle = Tencent.onActivityResultData(requestCode, resultCode, data, listener)
                shareListener = null
                return handle
            }
        }
        return false
    }

    /**
     * Turns a login response into the union-id request and forwards cancels and errors to the
     * AuthListener that reports to callbacks.
     */
    private class LoginListener(
        private val authListener: AuthListener,
        private val activity: Activity
    ) :
        IUiListener {
        override fun onComplete(response: Any?) {
            if (response is JSONObject) {
                // The session is cached and saved before isSessionValid is checked, so validity
                // reflects the response just received.
                getTencent()?.initSessionCache(response)
                getTencent()?.saveSession(response)
                if (getTencent() != null && getTencent()!!.isSessionValid) {
                    authListener.setAccessToken(response.optString("access_token"))
                    val qqToken = getTencent()!!.qqToken
                    val unionInfo = UnionInfo(activity, qqToken)
                    // The union-id response arrives in AuthListener.onComplete, which reports
                    // success with the token set above.
                    unionInfo.getUnionId(authListener)
                    return
                }
                authListener.onError(null)
            }
        }

        override fun onCancel() {
            authListener.onCancel()
        }

        override fun onError(error: UiError?) {
            authListener.onError(null)
        }

        override fun onWarning(code: Int) {

        }
    }

    /**
     * Copies under the lock so callers iterate a stable list even if addCallback or removeCallback
     * runs during dispatch.
     */
    fun copyCallbacks(): MutableList<TencentResultCallback> {
        return synchronized(callbacks) {
            callbacks.toMutableList()
        }
    }

    /**
     * 内部拉去空间时使用
     */
    private suspend fun qzoneShareBuild(activity: Activity, param: Bundle, data: CFTencentShareData) {
        // Types 0 and 1 build an image publish with at most one local image; type 2 builds a link
        // share; any other type leaves the bundle empty, which share reports as an error.
        if (data.type == 0 || data.type == 1) {
            val url = data.localImageUrl(activity)
            if (url != null) {
                val arrayList = arrayListOf<String>()
                arrayList.add(url)
                param.putStringArrayList("imageUrl", arrayList)
            }
            param.putInt("req_type", 3)
            param.putString("summary", data.defaultText() ?: "")
        } else if (data.type == 2) {
            if (data.title.isNullOrBlank()) {
                // A blank title is replaced on the caller's data object itself, not only in the
                // bundle.
                data.title = data.defaultText()
            }
            param.putString("title", data.title)
            param.putString("targetUrl", data.targetUrl ?: "https://www.sample.example")
            param.putString("summary", data.summary)
            val thumb = data.imageUrl(activity)
            if (thumb != null) {
                param.putString("imageLocalUrl", thumb)
            }
        }
    }

    /**
     * 内部拉去qq时使用，类型为图片或图文。
     */
    private suspend fun qchatShareBuild(activity: Activity, param: Bundle, data: CFTencentShareData) {
        // 图片
        if (data.type == 1) {
            // For type 1, req_type is set even without a local image, so the bundle is not empty
            // and the share goes ahead without one.
            val localUrl = data.localImageUrl(activity)
            if (localUrl != null) {
                param.putString("imageLocalUrl", localUrl)
            }
            param.putInt("req_type", 5)
        } else if (data.type == 2) {
            if (data.title.isNullOrBlank()) {
                data.title = data.defaultText()
            }
            param.putInt("req_type", 1)
            param.putString("title", data.title)
            param.putString(
                "targetUrl",
                data.targetUrl ?: "https://www.sample.example"
            )
            val imageUrl = data.imageUrl(activity)
            if (imageUrl != null) {
                param.putString("imageUrl", imageUrl)
            }
            param.putString("summary", data.summary)
            // The image is resolved a second time and, when present, stored under imageLocalUrl as
            // well as imageUrl.
            val thumb = data.imageUrl(activity)
            if (thumb != null) {
                param.putString("imageLocalUrl", thumb)
            }
        }
    }
}
