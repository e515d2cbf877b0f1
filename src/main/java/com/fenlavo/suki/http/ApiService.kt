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
import kb.f_2

interface ApiService {
    @f_2("/api/widgets/intimacy")
    suspend fun getIntimacy(): IntimacyResponse

    @f_2("/api/widgets/pet")
    suspend fun getPet(): PetResponse

    @f_2("/api/widgets/middle/menstruation")
    suspend fun getMiddleMenstruation(): MenstruationResponse

    @f_2("/api/widgets/middle/diary")
    suspend fun getMiddleDiary(): MoodMediumResponse

    @f_2("/api/widgets/question")
    suspend fun getQuestion(): QuestionResponse

    @f_2("/api/widgets/menstruation")
    suspend fun getMenstruation(): MenstruationResponse

    @f_2("/commemorations")
    suspend fun getCommemorations(): MemorialResponse

    @f_2("/api/widgets/companion")
    suspend fun getCompanion(): CompanionResponse

    @f_2("/api/widgets/diary/mood/today")
    suspend fun getTodayMood(): TodayMoodResponse

    @f_2("/api/widgets/diary/mood")
    suspend fun getMood(): MoodResponse

    @f_2("/api/widgets/daodao")
    suspend fun getDaoDao(): DaoDaoResponse

    @f_2("/api/widgets/better")
    suspend fun getBetter(): BetterResponse
}
