/*
 * Shows a short toast saying logs are uploading; uploadLogs calls it on the main thread before
 * uploading.
 */
package top.brimetor.cf_base_log

import android.widget.Toast

internal fun showUploadingToast(service: LogService) {
    Toast.makeText(service.context, "正在上传日志...", Toast.LENGTH_SHORT).show()
}
