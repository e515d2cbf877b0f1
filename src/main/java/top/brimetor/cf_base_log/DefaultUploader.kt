/*
 * Uploads log files as multipart POSTs over OkHttp, one file at a time. A lock file at
 * atomicFilePath lets only one upload run while that file exists. upload builds the target URL
 * from remote config and the ids, then calls uploadSingleFile for each file. uploadSingleFile
 * turns OkHttp's enqueue callback into a suspending call through UploadCallback. A lock older than
 * 15 minutes counts as stale and is replaced, and the lock is removed in a finally block.
 */
package top.brimetor.cf_base_log

import android.net.Uri
import android.util.Log
import config.RemoteConfig
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

internal class DefaultUploader(private val atomicFilePath: String, renamer: LogListener? = null) {
    /**
     * Each timeout is 10 seconds, so a stalled request ends as a failed attempt that counts toward
     * the retry limit.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()

    internal suspend fun upload(
        biz: String,
        deviceId: String,
        uid: String?,
        files: Array<File>
    ): Result<Unit> {
        // An empty array fails before the lock is touched, so no lock file is created.
        if (files.isEmpty()) {
            return Result.failure(IOException("files is empty"))
        }
        // This returns before the try, so a fresh lock held by another upload is left in place.
        if (!tryCreateLockFile()) {
            Log.d(TAG, "标记文件已存在，停止上传")
            return Result.failure(IOException("$atomicFilePath already exist"))
        }
        return try {
            // The setting points the upload elsewhere; absent or blank, it goes to https://logs.example.
            val logUrl = RemoteConfig.getInstance().getString("log/url", "").orEmpty().ifBlank { "https://logs.example" }
            val uriBuilder = Uri.parse(logUrl).buildUpon()
                .path("/clog/upload")
                .appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("biz", biz)
            if (uid != null) {
                uriBuilder.appendQueryParameter("uid", uid)
            }
            val url = uriBuilder.build().toString()

            // 失败次数在所有文件间累计
            var count = 0
            var lastError: Throwable? = null
            for (file in files) {
                // With RETRY_TIMES of 5, two failures on the first file leave three attempts for
                // the rest. Once the shared count reaches 5, the while loop is skipped for every
                // remaining file.
                while (count < RETRY_TIMES) {
                    val result = uploadSingleFile(url, file)
                    if (result.isSuccess) {
                        // 传输成功，删除文件并跳出重试
                        file.delete()
                        break
                    }
                    count++
                    lastError = result.exceptionOrNull()
                    delay(1000)
                }
            }
            // lastError is set each time count rises, so it is non-null whenever this branch is
            // taken.
            if (count >= RETRY_TIMES) {
                Result.failure(lastError!!)
            } else {
                Result.success(Unit)
            }
        } finally {
            // This runs on success, failure and cancellation alike, releasing the lock taken
            // above.
            deleteFile()
        }
    }

    private suspend fun uploadSingleFile(url: String, file: File): Result<Unit> {
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("title", "app_log")
            .addFormDataPart(
                "file",
                file.name,
                file.asRequestBody("application/octet-stream".toMediaType())
            )
            .build()
        val request: Request = Request.Builder().url(url).post(requestBody).build()
        return suspendCancellableCoroutine { continuation ->
            client.newCall(request).enqueue(UploadCallback(continuation))
        }
    }

    private class UploadCallback(val continuation: CancellableContinuation<Result<Unit>>) :
        Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A continuation that is no longer active, for example after cancellation, is not
            // resumed.
            if (!continuation.isActive) return
            continuation.resume(Result.failure(e))
        }

        override fun onResponse(call: Call, response: Response) {
            // Only the status is read, so the body is closed at once.
            response.close()
            if (!continuation.isActive) return
            // Any status outside 200–299 is a failure that carries the code and message.
            if (response.isSuccessful) {
                continuation.resume(Result.success(Unit))
            } else {
                continuation.resume(Result.failure(IOException("response status code: ${response.code} ${response.message}")))
            }
        }
    }

    private fun tryCreateLockFile(): Boolean {
        // This short-circuits: the file is only created once any existing lock has been found
        // stale and removed, and createNewFile returns false if the file already exists.
        return clearStaleLock() && File(atomicFilePath).createNewFile()
    }

    private fun deleteFile(): Boolean {
        val file = File(atomicFilePath)
        return file.delete()
    }

    private fun clearStaleLock(): Boolean {
        val file = File(atomicFilePath)
        if (file.exists()) {
            // 15 * 60 * 1000 is 900,000 ms. A lock modified 16 minutes ago is deleted, while one
            // from 5 minutes ago makes this return false.
            if (System.currentTimeMillis() - file.lastModified() > 15 * 60 * 1000) {
                return file.delete()
            }
            return false
        }
        return true
    }

    companion object {
        private const val TAG = "DefaultUploader"
        private const val RETRY_TIMES = 5
    }
}
