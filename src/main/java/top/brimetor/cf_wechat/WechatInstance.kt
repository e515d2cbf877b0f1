/*
 * Holds the single WeChat SDK handle and a list of listeners. It turns app calls into SDK
 * requests, and SDK replies into ResultHolder notifications. initWechat must run first: until it
 * sets api, auth, pay and share report failure and openMiniProgram returns false. Requests go out
 * through sendReq. Replies come back through WXEntryActivity into dispatchResponse, which picks
 * the auth, pay or share handler by response type. Every notification goes to all registered
 * callbacks, so a listener also sees results of requests it did not start.
 */
package top.brimetor.cf_wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import callback.WechatCallback
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.brimetor.cf_base_log.Logger2
import top.brimetor.cf_wechat.model.ResultHolder
import top.brimetor.cf_wechat.model.ShareData
import java.util.concurrent.CopyOnWriteArrayList

object WechatInstance {

    /** # 微信的 Api wrapper */
    var api: IWXAPI? = null
        /**
         * Set only by initWechat, and only while still null.
         */
        private set

    /** # 回调，可同时存在多个 */
    val callbacks: MutableList<WechatCallback> = CopyOnWriteArrayList()

    /**
     * # 注册微信回调（可用于不同地方使用微信时的不同回调）
     * @param callback WechatCallBack
     */
    fun addCallback(callback: WechatCallback) {
        // Duplicates are not filtered, so a callback added twice receives each result twice.
        callbacks.add(callback)
    }

    /**
     * # 移除微信回调
     * @param callback WechatCallBack
     */
    fun removeCallback(callback: WechatCallback) {
        // Removes one occurrence matched by equals; nothing happens if the callback is absent.
        callbacks.remove(callback)
    }

    /**
     * # 请求授权
     * 参数 context 必须要有的
     */
    fun requestAuth(context: Context) {
        Logger2.getInstance().info("cf_wechat", "开始授权登录微信，auth")
        // Needs both an initialised api and an installed WeChat; otherwise every callback gets an
        // auth failure at once and WeChat is never contacted.
        if (api != null && isAppInstalled(context)) {
            val api: IWXAPI = api!!
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            // A false return means the request was not handed to WeChat, so the failure is
            // reported here rather than through handleAuthCallback.
            if (!api.sendReq(req)) {
                for (callback in callbacks) {
                    callback.onAuth(ResultHolder.create(message = "授权失败"))
                }
            }
        } else {
            for (callback in callbacks) {
                callback.onAuth(ResultHolder.create(message = "授权失败"))
            }
        }
    }

    /**
     * # 授权回调
     * @param resp 微信授权Resp
     */
    fun handleAuthCallback(resp: SendAuth.Resp) {
        Logger2.getInstance().info("cf_wechat", "handleAuthCallback：resp：$resp")
        val holder = ResultHolder()
        // Every branch copies the raw errCode; only ERR_OK adds the returned code under the extra
        // key authCode.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                holder.code = resp.errCode
                holder.message = "授权成功"
                holder.extra = mapOf("authCode" to resp.code)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                holder.code = resp.errCode
                holder.message = "授权取消"
            }
            else -> {
                holder.code = resp.errCode
                holder.message = "授权失败"
            }
        }
        for (callback in callbacks) {
            callback.onAuth(holder)
        }
    }

    /**
     * Requests that start in WeChat are accepted but not acted on; WXEntryActivity still finishes
     * afterwards.
     */
    fun handleRequest(req: BaseReq) {
    }

    fun handleIntent(eventHandler: IWXAPIEventHandler, intent: Intent?) {
        Logger2.getInstance().info("cf_wechat", "handleIntent :$intent")
        // While api is null the intent is dropped, and no onReq or onResp follows.
        api?.handleIntent(intent, eventHandler)
    }

    /**
     * # 打开微信小程序
     * @param userName 小程序基础Id
     * @param path 打开小程序路径
     * @return 是否成功打开小程序
     */
    fun openMiniProgram(userName: String, path: String): Boolean {
        Logger2.getInstance()
            .info("cf_wechat", "openMini userName:$userName,path:$path")
        if (api == null) return false
        val request = WXLaunchMiniProgram.Req()
        request.userName = userName
        request.path = path
        // Always targets the release build of the mini program.
        request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // The later WXLaunchMiniProgram.Resp is dropped by dispatchResponse, so the boolean
        // returned here is the only result reported.
        return api?.sendReq(request) ?: false
    }

    /**
     * # 微信支付回调
     * @param resp 微信支付Resp
     */
    fun handlePayResponse(resp: PayResp) {
        Logger2.getInstance().info("cf_wechat", "微信支付回调：resp：$resp")
        val holder = ResultHolder()
        // Example: errCode 0 gives code 0 with 支付成功, and errCode -1 keeps -1 with 支付取消. Any other
        // value, say -2, becomes code -1 with 支付失败, so the original code is not passed on.
        when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                holder.code = resp.errCode
                holder.message = "支付成功"
            }
            -1 -> {
                holder.code = resp.errCode
                holder.message = "支付取消"
            }
            else -> {
                holder.code = -1
                holder.message = "支付失败"
            }
        }
        // Set after the when, so listeners get prepayId, returnKey and extData in every case,
        // including failures.
        holder.extra = mapOf(
            "prepayId" to resp.prepayId,
            "returnKey" to resp.returnKey,
            "extData" to resp.extData
        )
        for (callback in callbacks) {
            callback.onPay(holder)
        }
    }

    /**
     * # 微信分享回调
     * @param resp 微信分享Resp
     */
    fun handleShareResponse(context: Context, resp: SendMessageToWX.Resp) {
        Logger2.getInstance().info("cf_wechat", "微信分享回调：data：$resp")
        val holder: ResultHolder
        holder = when (resp.errCode) {
            // The cached image files written during share are cleaned only on success; after a
            // failed share they stay.
            BaseResp.ErrCode.ERR_OK -> {
                //清理缓存文件
                ShareImageHelper.cleanCache(context)
                ResultHolder.ofMessage("分享成功")
            }
            else -> {
                // Failures keep the original errCode, unlike pay failures, which collapse to -1.
                ResultHolder.create(resp.errCode, "分享失败")
            }
        }
        for (callback in callbacks) {
            callback.onShare(holder)
        }
    }

    /**
     * # 分发微信的回调
     * @param resp BaseResp
     */

    fun dispatchResponse(context: Context, resp: BaseResp?) {
        Logger2.getInstance().info("cf_wechat", "收到微信回调=>$resp")
        // A null response notifies no one.
        if (resp == null) {
            return
        }
        // Each matched type returns after its handler. A response of any other type, including a
        // mini-program launch response, is dropped with no callback.
        if (resp is SendAuth.Resp) {
            handleAuthCallback(resp)
            return
        }
        if (resp is PayResp) {
            handlePayResponse(resp)
            return
        }
        if (resp is SendMessageToWX.Resp) {
            handleShareResponse(context, resp)
            return
        }
        if (resp is WXLaunchMiniProgram.Resp) {
            return
        }
    }

    /**
     * # 初始化
     */
    fun initWechat(context: Context, appId: String) {
        Logger2.getInstance().info("cf_wechat", "initWechat :$appId")
        // Later calls are ignored even with a different appId, so the first appId stays in use.
        if (api != null) return
        val wxApi = WXAPIFactory.createWXAPI(context, appId)
        wxApi.registerApp(appId)

        /// 收到 ACTION_REFRESH_WXAPP 广播时重新 registerApp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // The overload with an export flag exists from Android 13 (API 33). RECEIVER_EXPORTED
            // lets the refresh broadcast from the WeChat app, another process, reach this
            // receiver.
            context.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        // Re-registers the same appId each time WeChat broadcasts a refresh.
                        wxApi.registerApp(appId)
                    }
                },
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                Context.RECEIVER_EXPORTED
            )
        else
            context.registerReceiver(
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        wxApi.registerApp(appId)
                    }
                },
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            )
        // api is assigned last, so it stays null if creation, registration or receiver setup
        // throws, and a later initWechat call can retry.
        api = wxApi
    }

    /**
     * # 是否安装微信
     * @param app 应用
     * @return -> true 已安装
     */
    fun isAppInstalled(app: Context): Boolean {
        Logger2.getInstance().info("cf_wechat", "isAppInstalled")
        // The context argument is not used. With api null this returns false, so pay reports an
        // uninitialised SDK as WeChat not detected.
        return api?.isWXAppInstalled ?: false
    }

    /**
     * Returns true unconditionally, so in share the choice between URI and path depends only on
     * supportsShareApi.
     */
    fun isEnabled() : Boolean {
        return true
    }

    /** # 微信版本是否支持通过 Uri 分享图片 */
    fun supportsShareApi() : Boolean {
        // Compares the API level supported by the installed WeChat with a fixed threshold; false
        // when api is null.
        return api != null
                && api!!.getWXAppSupportAPI() >= 654314752
    }

    fun buildTransactionId(type: String?): String? {
        // Example: type miniProgram at 123 ms gives miniProgram123, and a null type gives just
        // 123. A non-null string is always returned.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * # 发起微信支付
     * @param context 上下文
     * @param payData 微信支付相关信息（json）
     */
    fun pay(context: Context, payData: String) {
        Logger2.getInstance().info("cf_wechat", "发起微信支付：payData：$payData")
        // Checked before anything else, so a null api also reports 未监测到微信 instead of 参数不完整.
        if (!isAppInstalled(context)) {
            for (callback in callbacks) {
                callback.onPay(ResultHolder.create(message = "未监测到微信"))
            }
            return
        }
        // Malformed JSON becomes null instead of throwing, and is then reported as 参数不完整.
        val payJson = runCatching { JSONObject(payData) }.getOrNull()
        // Only appid and sign are required. Any other missing key becomes an empty string through
        // optString, and the request is still sent.
        if (api != null && payJson != null && payJson.has("appid") && payJson.has("sign")) {
            val request = PayReq()
            request.appId = payJson.optString("appid").orEmpty()
            request.prepayId = payJson.optString("prepayid").orEmpty()
            request.nonceStr = payJson.optString("noncestr").orEmpty()
            request.packageValue = payJson.optString("package").orEmpty()
            request.partnerId = payJson.optString("partnerid").orEmpty()
            request.timeStamp = payJson.optString("timestamp").orEmpty()
            request.sign = payJson.optString("sign").orEmpty()
            // On a successful send nothing is reported yet; the outcome arrives later through
            // dispatchResponse and handlePayResponse.
            if (api?.sendReq(request) == true) {
                //成功发起微信支付，结果回调到 onResp
            } else {
                for (callback in callbacks) {
                    callback.onPay(ResultHolder.create(message = "wechat 内部错误,发起支付失败"))
                }
            }
        } else {
            for (callback in callbacks) {
                callback.onPay(ResultHolder.create(message = "参数不完整"))
            }
        }
    }

    fun share(
        context: Context,
        data: ShareData,
        sharePlatform: SharePlatform,
    ) {
        Logger2.getInstance().info("cf_wechat", "发起微信分享")
        // Runs as a coroutine on the main thread with a new MainScope per call, so share returns
        // before any check and every result reaches callbacks later.
        MainScope().launch(Dispatchers.Main) {
            if (api == null || !isAppInstalled(context)) {
                for (callback in callbacks) {
                    callback.onShare(ResultHolder.create(message = "分享失败"))
                }
                return@launch
            }
            val req = SendMessageToWX.Req()
            // Any platform other than WechatCircle, which leaves Wechat, goes to a chat session.
            req.scene = when (sharePlatform) {
                SharePlatform.WechatCircle -> SendMessageToWX.Req.WXSceneTimeline
                else -> SendMessageToWX.Req.WXSceneSession
            }
            val msg: WXMediaMessage
            // type 0 is text, 1 is image, 2 is a webpage and 3 is a mini program. Any other value
            // leaves message null, which is reported as 不支持的消息类型 below.
            when (data.type) {
                0 -> {
                    val textObj = WXTextObject()
                    textObj.text = data.text() ?: ""
                    msg = WXMediaMessage()
                    msg.mediaObject = textObj
                    msg.description = data.description() ?: ""
                    req.message = msg
                }
                1 -> {
                    msg = WXMediaMessage()
                    msg.title = data.title() ?: ""
                    msg.description = data.description() ?: ""
                    msg.setThumbImage(data.thumbnail())
                    // If data.image() is null, the message has no media object but is still sent.
                    msg.mediaObject = data.image()?.run {
                        // Images over 1 MiB, which is 1,048,576 bytes, are saved to a file and
                        // passed by location instead of by bytes. For example, 1024x1024 pixels at
                        // 4 bytes each is 4,194,304 bytes and takes this branch.
                        if (byteCount > 1 * 1024 * 1024) {
                            val imgObj = WXImageObject()
                            val path = ShareImageHelper.saveToFile(context, this)
                            // When supported, the file is handed over as a URI built by
                            // ShareImageHelper; otherwise the plain file path is used.
                            if (supportsShareApi() && this@WechatInstance.isEnabled()) {
                                imgObj.setImagePath(
                                    ShareImageHelper.toShareUri(
                                        context,
                                        path
                                    )
                                )
                            } else {
                                imgObj.setImagePath(path)
                            }
                            imgObj
                        } else {
                            // Images of 1 MiB or less are embedded directly in the message.
                            WXImageObject(this)
                        }
                    }
                    req.message = msg
                }
                2 -> {
                    val webObj = WXWebpageObject()
                    webObj.webpageUrl = data.webpageUrl() ?: ""
                    msg = WXMediaMessage(webObj)
                    msg.description = data.description() ?: ""
                    msg.title = data.title() ?: ""
                    msg.setThumbImage(data.thumbnail())
                    req.message = msg
                }
                3 -> {
                    val miniObj = WXMiniProgramObject()
                    miniObj.webpageUrl = data.webpageUrl()
                    // isMiniProgram true selects the preview type; false selects the release type.
                    miniObj.miniprogramType =
                        if (data.isMiniProgram()) WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW else WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
                    miniObj.userName = data.userName() // 小程序原始id
                    miniObj.path = data.path() //小程序页面路径；

                    msg = WXMediaMessage(miniObj)
                    msg.description = data.description() ?: ""
                    msg.title = data.title() ?: ""

                    msg.description = data.description() ?: ""
                    msg.setThumbImage(data.thumbnail())

                    // Only mini-program shares set a transaction, e.g. miniProgram followed by the
                    // current milliseconds.
                    req.transaction = buildTransactionId("miniProgram")
                    req.message = msg
                }
                else -> {
                    req.message = null
                }
            }
            // The text, image, webpage and mini-program branches all set a message, so this check
            // catches only the unsupported types.
            if (req.message == null) {
                for (callback in callbacks) {
                    callback.onShare(ResultHolder.create(message = "不支持的消息类型"))
                }
                return@launch
            }
            // A true result only means the request was handed over; the share outcome comes later
            // through handleShareResponse.
            val success = api?.sendReq(req)
            if (success != true) for (callback in callbacks) {
                callback.onShare(ResultHolder.create(message = "分享失败"))
            }
        }
    }
}
