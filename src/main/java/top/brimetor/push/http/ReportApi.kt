/*
 * Declares two Retrofit POST endpoints, one for device reports and one for mock pushes. Each sends
 * the map as the request body with fixed push headers.
 */
package top.brimetor.push.http

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

import top.brimetor.cf_net.response.ApiResponse

interface ReportApi {
    @Headers("useAes:false", "businessType:push")
    @POST("/devices/report")
    suspend fun reportDevice(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<Any?>

    @Headers("useAes:false", "businessType:push")
    @POST("/mocks/create_push")
    suspend fun createMockPush(@Body params: Map<String, @JvmSuppressWildcards Any?>): ApiResponse<Any?>
}
