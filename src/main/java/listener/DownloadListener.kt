package listener

import java.io.File

/** What a DownloadManager tells, on the main thread. */
interface DownloadListener {
    fun start()

    fun onProgress(max: Int, progress: Int)

    fun onDone(apk: File)

    fun cancel()

    fun error(throwable: Throwable)
}
