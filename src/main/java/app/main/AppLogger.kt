/*
 * Thin wrapper over Logger2: init sets it up at start-up, and log writes the tag and message as a
 * single info line.
 */
package app.main

import android.content.Context
import top.brimetor.cf_base_log.Logger2

object AppLogger {

    /** 仅负责初始化 */
    fun init(context: Context, currentProcessName: String) {
        Logger2.init(context) // 初始化你的日志库
    }

    /** 对外统一输出方式 */
    fun log(tag: String, message: String) {
        val full = "$tag:$message"
        Logger2.getInstance().info(full)
    }
}
