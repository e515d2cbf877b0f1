/*
 * Runs an Alipay payment and returns its outcome to one pending Flutter call. pay stores a
 * ResultCallback, then startAliPay runs the blocking PayTask.payV2 on the IO dispatcher. The
 * result map is posted as a Message to a PayHandler built on the caller's looper with this object
 * as listener, and onAlipayResult maps it to a PayState and answers. payCallback is shared state,
 * cleared after each answer so a call is not answered twice.
 */
package pub.brimetor.top.cf_ali_pay

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.Message
import com.alipay.sdk.app.PayTask
import pay.AlipayListener
import pay.PayCallback
import pay.PayHandler
import util.AlipayChecker
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import pub.brimetor.top.cf_alipay_auth.core.AliPayLogger
import pub.brimetor.top.cf_alipay_auth.core.AuthResult as PayState

object CFAliPay: AlipayListener {
    /**
     * Created in pay from Looper.myLooper(); on a thread without a looper it stays null and
     * results are not posted.
     */
    private var handler: PayHandler? = null

    private var payCallback: PayCallback? = null

    override fun onAlipayResult(resultMap: Map<String, String>?) {
        AliPayLogger.logInfo("alipay app 异步回调 result:$resultMap")
        // Status "9000" maps to code 0, "6001" to -2, and any other or missing status (read as
        // "null") to -3; a null map is answered with -3 directly.
        val payResult = when {
            resultMap == null -> {
                payCallback?.onPayResult(PayState(false, -3, "支付异常"))
                payCallback = null
                return
            }
            else -> {
                val resultStatus = resultMap["resultStatus"] ?: "null"
                when {
                    resultStatus == "9000" -> PayState(true, 0, "支付成功", resultStatus, resultMap)
                    resultStatus == "6001" -> PayState(false, -2, "取消支付", resultStatus, resultMap)
                    else -> PayState(false, -3, "支付失败", resultStatus, resultMap)
                }
            }
        }
        payCallback?.onPayResult(payResult)
        payCallback = null
    }

    fun createHandler() {
        Looper.myLooper()?.let { handler = PayHandler(this, it) }
    }

    fun isAlipayInstalled(context: Context): Boolean {
        return AlipayChecker.isInstalled(context)
    }


    fun onResumeWithoutResult() {
        if (payCallback != null) {
            AliPayLogger.logInfo("CfAliPayPlugin onActivityResume 未知结果 提前返回")
            // -100000 marks an unknown outcome, for example the activity resumed while a payment
            // was still pending.
            payCallback?.onPayResult(PayState(false, -100000, "未知结果", "", LinkedHashMap()))
        }
        payCallback = null
    }

    fun startAliPay(activity: Activity, orderId: String, payString: String) {
        AliPayLogger.logInfo("alipay startAliPay:orderId->$orderId,payString:$payString")
        MainScope().launch(Dispatchers.IO) {
            val map = try {
                PayTask(activity).payV2(payString, true)
            } catch (e: Throwable) {
                null
            }
            val message = Message.obtain().apply {
                this.obj = map
            }
            handler?.sendMessage(message)
        }
    }

    fun pay(
        context: Activity,
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        if(handler == null) {
            createHandler()
        }
        val orderId = call.argument<String>("orderId") ?: ""
        val data = call.argument<String>("data") ?: ""
        // Replacing the callback means only the newest call can receive onAlipayResult; the
        // earlier one is answered as "unknown result" first.
        if (payCallback != null) {
            AliPayLogger.logInfo("payCallBack != null 上一次支付还未完成，置空上一次的回调")
            payCallback?.onPayResult(PayState(false, -100000, "未知结果"))
            payCallback = null
        }
        payCallback = ResultCallback(result)
        if (!isAlipayInstalled(context)) {
            // Code -4 means Alipay is not installed; the callback is cleared so nothing else
            // answers this call.
            payCallback?.onPayResult(PayState(false, -4, "未安装支付宝"))
            payCallback = null
            return
        }
        startAliPay(context, orderId, data)
    }
}
