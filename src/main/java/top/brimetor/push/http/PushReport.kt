/*
 * Reports push registration data for the device and, in debug, asks the server to create a mock
 * push. reportToken merges device-wide common fields with the user's token and the stored push
 * flag, logs them as JSON and hands them to submit. submit and mockItem each call ReportApi on the
 * IO dispatcher and log success or failure. The MMKV store opens lazily on the first getStore call
 * and supplies user_id and pushState. The debug and biz settings are read from remote config once,
 * when the object initialises.
 */
package top.brimetor.push.http

import android.os.Build

import com.tencent.mmkv.MMKV

import java.util.Collections

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import logging.LogHub

import network.NetworkConfigs

import org.json.JSONObject

import config.RemoteConfig

import app.mmkv.plugin.MmkvPlugin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

import top.brimetor.cf_base_deviceinfo.DeviceInfo

object PushReport {


    //debug 信息
    private val debugEnabled: Boolean = RemoteConfig.getInstance().getBoolean("debug")

    //业务名称
    //业务线
    private val bizName: String? = RemoteConfig.getInstance().getString("biz", "")?.lowercase()

    //存储
    private val store: Lazy<MMKV> = lazy { createStore() }

    private fun createStore(): MMKV {
        return MmkvPlugin.openMmkv("push_store", true)
    }

    //公共参数
    private fun buildCommonParams(): Map<String, Any> {
        // A missing device id becomes an empty string, so the map holds no null values.
        val deviceId = DeviceInfo.getDeviceId() ?: ""//device id
        val brand = Build.BRAND ?: "Unknown"
        return mapOf(
            "biz" to (bizName ?: ""),
            "os" to "android",
            "brand" to brand,
            "device_id" to deviceId
        )
    }

    fun getStore(): MMKV {
        return store.value
    }

    // 调试时创建模拟推送
    fun mockItem() {
        // The flag is fixed at initialisation, so a later change to the remote debug setting does
        // not take effect here.
        if (!debugEnabled) {
            return
        }
        val userID = getStore().getString("user_id", "") ?: ""
        // The alias joins biz and user id, for example "shop" and "42" give "shop_42". A null
        // bizName yields "null_42".
        val params: Map<String, Any?> = mapOf(
            "biz" to bizName,
            "aliases" to Collections.singleton(bizName + "_" + userID),
            "push_type" to "normal",
            "push_token_type" to "normal",
            "alert" to "1111111",
            "title" to "2222222"
        )
        MainScope().launch {
            // runCatching turns any thrown error into null, so a failed call and an unsuccessful
            // response both reach the failure log.
            val response = withContext(Dispatchers.IO) {
                runCatching {
                    //mck
                    NetworkConfigs.create(ReportApi::class.java).createMockPush(params)
                }
            }.getOrNull()
            if (response != null && response.successful()) {
                LogHub.tag("CFPushLog").log("mock push 成功")
            } else {
                LogHub.tag("CFPushLog").log("mock push 失败")
            }
        }
    }

    fun submit(params: Map<String, Any>) {
        MainScope().launch {
            val response = withContext(Dispatchers.IO) {
                runCatching {
                    NetworkConfigs.create(ReportApi::class.java).reportDevice(params)
                }
            }.getOrNull()
            if (response != null && response.successful()) {
                LogHub.tag("CFPushLog").log("请求上报接口成功")
            } else {
                LogHub.tag("CFPushLog").log("请求上报接口发生异常")
            }
        }
    }

    // 上报 token
    fun reportToken(token: String, userID: String) {
        if (token.isEmpty() || userID.isEmpty()) { //没有 token || 用户ID
            LogHub.tag("CFPushLog").log("push token 或者 用户ID 无效~~~")
            return
        }
        val tokenType: String = "normal"
        val channelName = "im"
        // Falls back to false when pushState was never written to the store.
        val pushEnable = getStore().getBoolean("pushState", false)
        // Map plus lets right-hand values replace duplicate keys, but none of these keys overlap
        // the common ones.
        val items = buildCommonParams() + mapOf(
            "user_id" to userID,
            "push_token_type" to tokenType,
            "push_token_channel" to channelName,
            "push_token" to token,
            "push_enable" to pushEnable
        )
        LogHub.tag("CFPushLog").log("上报推送数据:${JSONObject(items)}")
        submit(items)
    }

}
