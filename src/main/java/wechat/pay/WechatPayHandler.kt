/*
 * Bridges a Flutter pay request to the WeChat SDK wrapper and answers it later from the SDK
 * callback. startPay initializes the app id on demand and registers this object as callback. It
 * then checks the order JSON and parks the channel result in pendingResult before passing the data
 * to WechatInstance.pay. onPay later maps the result code to a PayResult map, answers the parked
 * result and clears both pending fields.
 */
package wechat.pay

import android.content.Context
import callback.WechatCallback
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import paybase.PayConfig
import pub.brimetor.top.cf_alipay_auth.core.AuthResult as PayResult
import top.brimetor.cf_wechat.WechatInstance
import top.brimetor.cf_wechat.model.ResultHolder

/**
 * Only one payment is tracked at a time. The pending result is held from startPay until
 * onPay answers it.
 */
object WechatPayHandler : WechatCallback {

    /**
     * Null until initWechat reads it; startPay checks it to decide whether initialization is still
     * needed.
     */
    private var appId: String? = null

    private var pendingResult: MethodChannel.Result? = null

    /**
     * Only its emptiness is checked, in startPay, to detect a payment that has not finished.
     */
    private var pendingOrderId: String = ""

    override fun onPay(resultHolder: ResultHolder) {
        WechatPayLogger.logInfo("微信支付跳转后返回:code:${resultHolder.code},message:${resultHolder.message},data:${resultHolder.extra}")
        var message = "支付失败"
        // 0 means success. -1 keeps the reason WechatInstance gives (cancelled when it gives none), and every other
        // code is reported as a failure.
        when (resultHolder.code) {
            -1 -> {
                message = resultHolder.message.ifBlank { "支付取消" }
            }

            0 -> {
                message = "支付成功"
            }
        }
        // If building or sending the map throws, the same pending result is answered with an error
        // that carries a failure PayResult.
        try {
            // When nothing is pending, for example after startPay reset an earlier payment, the
            // callback answers no one.
            pendingResult?.success(
                PayResult(
                    resultHolder.code == 0,
                    resultHolder.code,
                    message,
                    "${resultHolder.code}",
                    resultHolder.extra ?: emptyMap()
                )
                    .toMap()
            )
        } catch (e: Exception) {
            WechatPayLogger.logError("callback message error :${e.message}")
            pendingResult?.error("error", "", PayResult(false, -1, "发生异常请查看日志").toMap())
        }
        // Cleared after answering so a later startPay does not treat this payment as still
        // running.
        pendingOrderId = ""
        pendingResult = null
    }


    fun initWechat(context: Context) {
        appId = PayConfig.getValue("wechat", "appId", context)
        WechatPayLogger.logInfo("appId:$appId")
        // Any exception from reading the config or from the SDK here is caught in startPay and
        // reported as an init failure.
        WechatInstance.initWechat(context, appId!!)
        WechatInstance.addCallback(this)
    }

    fun isWechatInstalled(context: Context): Boolean {
        return WechatInstance.isAppInstalled(context)
    }

    fun sendError(
        result: MethodChannel.Result,
        error: String,
        code: Int = -1
    ) {
        // The code is sent as a string, e.g. the default -1 becomes "-1".
        result.error("$code", error, null)
    }

    fun startPay(context: Context, call: MethodCall, result: MethodChannel.Result) {
        try {
            // Initialization runs again only while appId is still null or empty.
            if (appId.isNullOrEmpty()) {
                initWechat(context)
            }
        } catch (e: Exception) {
            WechatPayLogger.logInfo("初始化微信配置失败")
            sendError(result, "初始化微信配置失败")
            return
        }
        val orderId = call.argument<String>("orderId") ?: ""
        val data = call.argument<String>("data") ?: ""
        // A new payment answers the earlier pending result as "unknown result" and drops it.
        if (pendingOrderId.isNotEmpty() || pendingResult != null) {
            WechatPayLogger.logInfo("上一次微信支付 还未结束,重置订单信息")
            pendingResult?.success(PayResult(false, -100000, "未知结果").toMap())
            pendingOrderId = ""
            pendingResult = null
        }
        WechatPayLogger.logInfo("发起微信支付--->data:${data}")
        try {
            // Invalid JSON and a missing appid or sign key both produce the same error.
            val jsonObject = JSONObject(data)
            if (!jsonObject.has("appid") || !jsonObject.has("sign")) {
                WechatPayLogger.logInfo("发起微信支付失败--->参数不完整")
                sendError(result, "发起微信支付失败--->参数不完整 参数不完整")
                return
            }
        } catch (e: Exception) {
            WechatPayLogger.logInfo("发起微信支付失败--->参数不完整")
            sendError(result, "发起微信支付失败--->参数不完整 参数不完整")
            return
        }
        // The result is parked only after validation, so rejected requests are answered at once
        // and never left pending.
        pendingOrderId = orderId
        pendingResult = result
        WechatInstance.pay(context, data)
    }

}
