/*
 * Rebuilds every outgoing request with its existing headers plus every device info entry and a
 * bearer token, then passes it on. Device info is converted with toString before being added as
 * header values.
 */
package app.suki.api

import auth.TokenStore
import com.tencent.mmkv.MMKV
import app.deviceinfo.DeviceSync
import tb.d0_2
import tb.w_2

/**
 * For every request, replaces the headers with (existing headers + all
 * device info entries) and adds "Authorization": "Bearer <token>", then
 * proceeds with the modified request.
 */
class AuthHeaderInterceptor : w_2 {

    private val store: MMKV by lazy { MMKV.mmkvWithID("cflogin.store", MMKV.MULTI_PROCESS_MODE) }

    override fun a(chain: w_2.a_2): d0_2 {
        val original = chain.S()
        val originalBuilder = original.h()

        // Builder seeded with the existing headers
        val headerBuilder = original.j().k()

        val device = DeviceSync.getExtrasView()
        for ((k, v) in device) {
            headerBuilder.b(k, v.toString())
        }
        val newHeaders = headerBuilder.c()
        // The token is read on every request, so a changed token applies from the next call
        // onward.
        val token = TokenStore.getToken()

        val newRequest = originalBuilder
            .k(newHeaders)
            .a("Authorization", "Bearer $token")
            .b()
        return chain.a(newRequest)
    }
}
