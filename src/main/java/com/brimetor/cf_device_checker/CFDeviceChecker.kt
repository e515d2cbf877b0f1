/*
 * Holds one process-wide CheckerCallback and queues callbacks that ask for it before it exists,
 * then runs them on the main thread once setCheckerResult supplies it. Callers register through
 * executeWhenReady or getCheckerResult. If a result is already stored, the callback is posted at
 * once; otherwise it waits in pendingCallbacks until setCheckerResult flushes the list. toast
 * posts to the main thread, optionally shows a Toast, and forwards the same message to the
 * callback. Context comes from the Koin global container, so Koin must be started before
 * getContext, getAppSignatureSha256 or a shown toast run.
 */
package com.brimetor.cf_device_checker

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.Keep
import java.security.MessageDigest
import org.koin.core.context.GlobalContext

object CFDeviceChecker{
    /**
     * Null until setCheckerResult runs. A later call replaces the stored result.
     */
    private var checkerResult: CheckerCallback? = null
    /**
     * Every callback dispatch and every toast is posted to the main looper, whatever thread the
     * caller is on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    // Callbacks waiting until a checker result has been set
    private val pendingCallbacks = mutableListOf<(CheckerCallback) -> Unit>()
    private fun dispatchCallback(
        callback: (CheckerCallback) -> Unit,
        result: CheckerCallback
    ) {
        callback(result)
    }
    private fun dispatchResult(
        callback: (CheckerCallback) -> Unit,
        result: CheckerCallback
    ){
        callback(result)
    }
    @Keep
    @JvmStatic
    fun executeWhenReady(callback: (CheckerCallback) -> Unit) {
        getCheckerResult(callback)
    }
    private fun showToast(show: Boolean, msg: String){
        if (show) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show()
        }
        // The message goes to the checker even when show is false. Delivery takes another
        // main-thread post, or waits in the queue if no result is set yet.
        executeWhenReady { checker ->
            checker.call(msg)
        }
    }

    @Keep
    @JvmStatic
    fun getAppSignatureSha256(): String {
        try {
            val info = getContext().packageManager.getPackageInfo(
                getContext().packageName,
                PackageManager.GET_SIGNATURES
            )
            // Only the first signer is hashed. A missing package info or signature leaves the
            // digest null, so an empty string is returned.
            val signature: Signature? = info?.signatures?.get(0)
            val md = MessageDigest.getInstance("SHA-256")
            val digest = signature?.toByteArray()?.let { md.digest(it) }
            val hexString = StringBuilder()
            if (digest != null) {
                for (byte in digest) {
                    // Each byte becomes two uppercase hex digits, e.g. 0x0A gives "0A", so a
                    // 32-byte digest gives 64 characters.
                    hexString.append(String.format("%02X", byte))
                }
            }
            return hexString.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any exception, such as a package lookup failure, ends here with an empty string.
        return ""
     }
    @Keep
    @JvmStatic
    fun getCheckerResult(callback: (CheckerCallback) -> Unit) {
        synchronized(pendingCallbacks) {
            // The check and the add happen under the same lock that setCheckerResult flushes
            // under. A callback is therefore either posted here or queued before that flush.
            checkerResult?.let { result ->
                mainHandler.post {
                    dispatchCallback(callback, result)
                }
                return
            }
            pendingCallbacks.add(callback)
        }
    }
    // Resolves the Context from the root scope of the dependency container
    @Keep
    @JvmStatic
    fun getContext(): Context {
        return GlobalContext.get().get<Context>()
    }

    @Keep
    @JvmStatic
    fun setCheckerResult(result: CheckerCallback) {
        // Stored before the flush, so callbacks that register after it are posted directly instead
        // of queued.
        checkerResult = result
        synchronized(pendingCallbacks) {
            pendingCallbacks.forEach { callback ->
                mainHandler.post {
                    dispatchResult(callback, result)
                }
            }
            // Clearing the list means each queued callback is dispatched exactly once.
            pendingCallbacks.clear()
        }
    }

    @Keep
    @JvmStatic
    fun toast(msg: String, show: Boolean){
        // Posting keeps Toast creation on the main thread even when toast is called from a
        // background thread.
        mainHandler.post {
            showToast(show, msg)
        }
    }
}
