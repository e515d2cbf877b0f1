package app.main

import android.content.Context

object AppLogger {

    /** 仅负责初始化 */
    fun init(context: Context, currentProcessName: String) {
        td.a_2.i(context) // 初始化你的日志库
    }

    /** 对外统一输出方式 */
    fun log(tag: String, message: String) {
        // Example: tag "Net", message "timeout" logs "Net:timeout".
        val full = "$tag:$message"
        td.a_2.h().j(full)
    }
}
