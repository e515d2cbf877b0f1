package top.brimetor.cf_base_log

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadLogs(
    service: LogService,
    fromMQ: Boolean,
    biz: String,
    deviceId: String,
    uid: String,
    result: (Boolean) -> Unit,
) {
    val files = service.fileManager.listLogFiles()
    // With no log files, result gets false on the main thread.
    if (files.isNullOrEmpty()) return withContext(Dispatchers.Main) { result(false) }
    // Toasts are only shown for uploads the user started, not for ones triggered by the message queue
    if (!fromMQ) withContext(Dispatchers.Main) { showUploadingToast(service) }
    val uploadResult = service.uploader.upload(
        biz,
        deviceId,
        uid,
        files,
    )
    if (uploadResult.isSuccess) {
        if (!fromMQ) withContext(Dispatchers.Main) { showUploadSuccessToast(service) }
    } else {
        Log.d("LogImpl", "日志上传失败，重试次数超过最大次数")
    }
    // Runs on the main thread for every upload, including those from the message queue.
    withContext(Dispatchers.Main) { deliverUploadResult(result, uploadResult) }
}
