/*
 * Shows a short toast saying the log upload succeeded; uploadLogs calls it on the main thread.
 */
package top.brimetor.cf_base_log

import android.widget.Toast

internal fun showUploadSuccessToast(service: LogService) {
    Toast.makeText(service.context, "日志上传成功", Toast.LENGTH_SHORT).show()
}
