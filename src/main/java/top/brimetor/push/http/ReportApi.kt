package top.brimetor.push.http

import kb.Body
import kb.Headers
import kb.Post

import top.brimetor.cf_net.response.ApiResponse

interface ReportApi {
    /**
     * Both endpoints send the same two headers and take an untyped map body.
     */
    @Headers("useAes:false", "businessType:push")
    @Post("/devices/report")
    suspend fun reportDevice(@Body params: Map<String, Any?>): ApiResponse<Any?>

    @Headers("useAes:false", "businessType:push")
    @Post("/mocks/create_push")
    suspend fun createMockPush(@Body params: Map<String, Any?>): ApiResponse<Any?>
}
