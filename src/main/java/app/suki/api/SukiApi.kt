package app.suki.api

import sc.f_2

/**
 * Single endpoint: GET /commemorations -> [CommemorationsResponse].
 */
interface SukiApi {

    @f_2("/commemorations")
    suspend fun fetchCommemorations(): CommemorationsResponse

}
