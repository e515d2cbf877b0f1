/*
 * Contract for downloading an APK as a flow of DownloadState values, installing it and cancelling
 * an active download.
 */
package update

import app.download.DownloadState
import kotlinx.coroutines.flow.Flow

abstract class ApkUpdater {
    abstract fun downloadApk(apkUrl: String, apkName: String): Flow<DownloadState>

    abstract fun installApk()

    abstract fun cancelDownload()
}
