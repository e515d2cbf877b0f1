package com.fenlavo.suki

import app.mmkv.plugin.MmkvPlugin
import com.tencent.mmkv.MMKV

/**
 * MMKV 认证信息存储封装
 */
object AuthStore {
    val storeLazy = lazy(::createStore)

    fun createStore(): MMKV {
        // 打开名为 auth.store 的 MMKV 存储
        return MmkvPlugin.openMmkv("auth.store")
    }

    /**
     * 获取已存储的认证值（MMKV）
     */
    fun getStoredValue(): Int {
        // 不存在时返回 -1
        return getStore().decodeInt("", -1)
    }

    
    fun getStore(): MMKV {
        // 首次访问时延迟创建存储
        return storeLazy.value
    }
    /**
     * 判断本地存储的匹配状态。
     */
    fun isMatched(): Boolean {
        // isMatch 为 1 表示已匹配
        return getStore().decodeInt("isMatch") == 1
    }
}
