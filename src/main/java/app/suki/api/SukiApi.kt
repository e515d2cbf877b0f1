/*
 * A Retrofit interface whose single suspend call fetches the commemorations list.
 */
package app.suki.api

import retrofit2.http.GET

/**
 * Single endpoint: GET /commemorations -> [CommemorationsResponse].
 */
interface SukiApi {

    @GET("/commemorations")
    suspend fun fetchCommemorations(): CommemorationsResponse

}
