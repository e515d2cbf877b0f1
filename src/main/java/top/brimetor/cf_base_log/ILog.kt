/*
 * Defines the logging interface other modules call: logging by level, sending to recipients and
 * uploading. uploadFromJava lets Java callers start the suspending upload by launching it on a new
 * MainScope and returning the Job.
 */
package top.brimetor.cf_base_log

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * 开放给其他模块的日志调用接口
 */
abstract class ILog {
    /**
     * 打印日志
     */
    abstract fun log(level: CFLevel, msg: String, tag: String?)

    /**
     * 发送给收件人
     */
    abstract fun sendToRecipients(toRecipients: List<String>, biz: String, deviceId: String): Boolean

    /**
     * Java侧调用协程
     */
    fun uploadFromJava(
        fromMQ: Boolean,
        biz: String,
        deviceId: String,
        uid: String?,
        result: (Boolean) -> Unit
    ): Job {
        // Each call creates its own MainScope, and cancelling the returned Job stops that upload.
        return MainScope().launch {
            uploadSuspend(fromMQ, biz, deviceId, uid, result)
        }
    }

    /**
     * 上传日志
     */
    abstract suspend fun uploadSuspend(
        fromMQ: Boolean,
        biz: String,
        deviceId: String,
        uid: String?,
        result: (Boolean) -> Unit
    )
}
