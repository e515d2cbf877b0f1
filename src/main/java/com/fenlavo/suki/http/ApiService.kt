/*
 * Declares the read-only endpoints the Retrofit client calls, each a suspend GET whose JSON Gson
 * turns into the declared response type. They must be called from a coroutine, and a non-2xx
 * status surfaces as an exception instead of a response object.
 */
package com.fenlavo.suki.http

import com.fenlavo.suki.http.response.BetterResponse
import com.fenlavo.suki.http.response.CompanionResponse
import com.fenlavo.suki.http.response.DaoDaoResponse
import com.fenlavo.suki.http.response.IntimacyResponse
import com.fenlavo.suki.http.response.MemorialResponse
import com.fenlavo.suki.http.response.MenstruationResponse
import com.fenlavo.suki.http.response.MoodMediumResponse
import com.fenlavo.suki.http.response.MoodResponse
import com.fenlavo.suki.http.response.PetResponse
import com.fenlavo.suki.http.response.QuestionResponse
import com.fenlavo.suki.http.response.TodayMoodResponse
import retrofit2.http.GET

interface ApiService {
    /**
     * Paths begin with a slash, so Retrofit resolves them against the host root and drops any path
     * in the configured base URL.
     */
    @GET("/api/widgets/intimacy")
    suspend fun getIntimacy(): IntimacyResponse

    @GET("/api/widgets/pet")
    suspend fun getPet(): PetResponse

    /**
     * This and getMenstruation share MenstruationResponse, so both endpoints must return the same
     * JSON shape.
     */
    @GET("/api/widgets/middle/menstruation")
    suspend fun getMiddleMenstruation(): MenstruationResponse

    @GET("/api/widgets/middle/diary")
    suspend fun getMiddleDiary(): MoodMediumResponse

    @GET("/api/widgets/question")
    suspend fun getQuestion(): QuestionResponse

    @GET("/api/widgets/menstruation")
    suspend fun getMenstruation(): MenstruationResponse

    /**
     * The only path outside /api/widgets.
     */
    @GET("/commemorations")
    suspend fun getCommemorations(): MemorialResponse

    @GET("/api/widgets/companion")
    suspend fun getCompanion(): CompanionResponse

    @GET("/api/widgets/diary/mood/today")
    suspend fun getTodayMood(): TodayMoodResponse

    @GET("/api/widgets/diary/mood")
    suspend fun getMood(): MoodResponse

    @GET("/api/widgets/daodao")
    suspend fun getDaoDao(): DaoDaoResponse

    @GET("/api/widgets/better")
    suspend fun getBetter(): BetterResponse
}
