/*
 * Fetches OAID, VAID and AAID from the MSA SDK and passes them to a caller's callback.
 * updateOAIDInfo runs requestOAID alongside a 500 ms delay job and takes whichever finishes first.
 * Both paths report through one wrapper, so only the first result reaches the caller. notifyResult
 * logs exceptions thrown by the callback instead of letting them propagate.
 */
package top.brimetor.cf_oaid

import android.content.Context
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * 将 OAID 信息交给回调，回调中的异常只记录日志。
 */
private fun notifyResult(callback: OAIDCallback, oaid: String?, vaid: String?, adid: String?) {
    // A throwing callback is only logged here, so it never reaches requestOAID's failure branch or
    // the SDK listener.
    runCatching {
        Timber.tag("OAIDHelper").i("OAID 回调结果：oaid=$oaid;vaid=$vaid;aaid=$adid")
        callback.onResult(oaid, vaid, adid)
    }.onFailure {
        Timber.tag("OAIDHelper").e(it.stackTraceToString())
    }
}

/**
 * 获取 OAID 等信息并通过 [callback] 回调。
 * 500ms 内未取得结果时以空值回调并返回 false。
 *
 * @param context 应用上下文。
 * @param cert MSA SDK 证书。
 */
suspend fun updateOAIDInfo(context: Context, cert: String, callback: OAIDCallback): Boolean = coroutineScope {
    val called = AtomicBoolean(false)
    // 防止重复回调
    val safeCallback = object : OAIDCallback {
        override fun onResult(oaid: String?, vaid: String?, adid: String?) {
            // The first report wins. If the SDK answers after the timeout has already sent empty
            // strings, that late result is dropped.
            if (called.compareAndSet(false, true)) {
                notifyResult(callback, oaid, vaid, adid)
            }
        }
    }
    val action = async { requestOAID(context, cert, safeCallback) }
    val timeoutGuard = launch { delay(500L) }
    select<Boolean> {
        action.onAwait { result ->
            timeoutGuard.cancel()
            result
        }
        // The delay finished first. Cancelling the request makes a late SDK listener find the
        // continuation inactive, and the caller gets empty strings and false.
        timeoutGuard.onJoin {
            Timber.tag("OAIDHelper").i("OAID 回调获取超过 500ms 阈值")
            action.cancel()
            safeCallback.onResult("", "", "")
            false
        }
    }
}

/**
 * 通过 MSA SDK（MdidSdkHelper）请求 OAID 等设备标识。
 * 成功取得时返回 true，失败时以空值回调并返回 false。
 */
private suspend fun requestOAID(context: Context, cert: String, callback: OAIDCallback): Boolean =
    suspendCancellableCoroutine { continuation ->
        runCatching {
            // The native library is loaded before InitCert. If it is missing, the
            // UnsatisfiedLinkError is caught by runCatching and handled as a failure.
            System.loadLibrary("msaoaidsec")
            if (!MdidSdkHelper.InitCert(context, cert)) {
                Timber.tag("OAIDHelper").e("MdidSdkHelper.InitCert() return false")
                notifyResult(callback, "", "", "")
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            } else {
                MdidSdkHelper.InitSdk(context, false, true, true, true, IIdentifierListener { supplier ->
                    if (!continuation.isActive) {
                        return@IIdentifierListener
                    }
                    notifyResult(callback, supplier.oaid, supplier.vaid, supplier.aaid)
                    continuation.resume(true)
                })
            }
        }.onFailure {
            Timber.tag("OAIDHelper").e(it.stackTraceToString())
            notifyResult(callback, "", "", "")
            if (continuation.isActive) {
                continuation.resume(false)
            }
        }
    }
