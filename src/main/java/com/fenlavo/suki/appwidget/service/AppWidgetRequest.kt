/*
 * Fetches app-widget data from ApiClient.apiService on IO coroutines and reports each result
 * through the caller's onSuccess or onError callback on the Main dispatcher. The memorial request
 * returns a normalised list. The generic request first picks an endpoint from the provider name.
 * It then routes the response by code: 200 goes to handleProviderData, 60004 goes to
 * handleFailureResponse, and anything else becomes an error. The flag
 * BaseWidgetViewHelper.setUseAlternateImage is shared state here: it is set to true on successful
 * MoodMedium and MenstruationMedium responses and set to false on code 70003.
 */
package com.fenlavo.suki.appwidget.service

import app.log.AppLogger
import com.fenlavo.suki.appwidget.helper.BaseWidgetViewHelper
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.appwidget.model.MenstruationWidgetModel
import com.fenlavo.suki.appwidget.model.MoodItemModel
import com.fenlavo.suki.appwidget.model.MoodWidgetModel
import com.fenlavo.suki.http.ApiClient
import com.fenlavo.suki.http.ApiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppWidgetRequest : CoroutineScope by MainScope() {
    /**
     * 请求纪念日组件数据
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    fun getMemorialWidgetData(
        onSuccess: (List<MemorialWidgetModel>) -> Unit,
        onError: (String, Int) -> Unit,
    ) {
        // A new IO scope is created per call and the returned Job is not kept, so the request runs
        // on regardless of the widget or caller that started it.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 调用接口获取数据
                val response = ApiClient.apiService.getCommemorations()

                // 根据返回结果处理
                withContext(Dispatchers.Main) {
                    // Only code 200 counts as success; a 200 response whose data is null is
                    // reported as "Response data is null" with the local code -1.
                    if (response.code == 200) {
                        // 如果成功返回数据，调用成功回调
                        response.data?.let { data ->
                            // 处理null值：style、backgroundImage、fontColor为String?类型，null时赋值为空字符串
                            val processedData = data.map { item ->
                                item.copy(
                                    style = item.style ?: "",
                                    backgroundImage = item.backgroundImage ?: "",
                                    fontColor = item.fontColor ?: ""
                                )
                            }
                            // The copies guarantee non-null style, backgroundImage and fontColor
                            // for rendering code, while every other field passes through
                            // unchanged.
                            onSuccess(processedData)
                        } ?: onError("Response data is null", -1)
                    } else {
                        // 如果请求失败，返回错误信息和错误码
                        val errorMessage = response.msg ?: "Unknown error"
                        // For example, code 500 with a null msg yields "Request failed with code
                        // 500. Error message: Unknown error" and error code 500.
                        onError(
                            "Request failed with code ${response.code}. Error message: $errorMessage",
                            response.code
                        )
                    }
                }
            } catch (e: Exception) {
                // 捕获异常，返回错误信息
                withContext(Dispatchers.Main) {
                    // Here -1 marks a local failure (exception, null data or null response), not a
                    // server code; the callback runs before the exception is logged.
                    onError("Error: ${e.message}", -1)
                    AppLogger.log("AppWidgetRequest", e.message ?: e.toString())
                }
            }
        }
    }
    fun getNormalWidgetData(
        providerName: String?,
        onSuccess: (Any?) -> Unit,
        onError: (String, Int) -> Unit,
    ) {
        // Providers are matched by exact string; a null name or any unlisted name falls to the
        // else branch and yields no API call.
        AppLogger.log("AppWidgetRequest", "resolve provider=$providerName")
        // 根据不同的Provider调用不同的接口
        val apiCall: (suspend () -> ApiResponse<*>?)? = when (providerName) {
            "DaoDaoSmallWidgetProvider" -> ApiClient.apiService::getDaoDao
            "CompanionSmallWidgetProvider" -> ApiClient.apiService::getCompanion
            "PetSmallWidgetProvider" -> ApiClient.apiService::getPet
            "BetterSmallWidgetProvider" -> ApiClient.apiService::getBetter
            "QuestionSmallWidgetProvider" -> ApiClient.apiService::getQuestion
            "MoodMediumWidgetProvider" -> ApiClient.apiService::getMiddleDiary
            "MoodSmallWidgetProvider" -> ApiClient.apiService::getMood

            "TodayMoodMediumWidgetProvider" -> ApiClient.apiService::getTodayMood
            "IntimacyMediumWidgetProvider" -> ApiClient.apiService::getIntimacy
            "MenstruationSmallWidgetProvider" -> ApiClient.apiService::getMenstruation
            "MenstruationMediumWidgetProvider" -> ApiClient.apiService::getMiddleMenstruation
            else -> null // 其他未配置的Provider不执行请求
        }

        // An unknown provider fails synchronously on the caller's thread before any coroutine
        // starts, unlike all other errors, which arrive on Main.
        if (apiCall == null) {
            onError("Unknown widget provider: $providerName", -1)
            return
        }

        // 启动协程来进行异步请求
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // 调用相应的接口获取数据
                val response: ApiResponse<*>? = apiCall()

                // 根据返回结果处理
                withContext(Dispatchers.Main) {
                    // Logs the whole response through its toString before any branching, including
                    // failures.
                    AppLogger.log("AppWidgetRequest", "response： $response")
                    if (response != null) {
                        when (response.code) {
                            200 -> {
                                // 如果成功返回数据，调用成功回调
                                // 对于MoodSmallWidgetProvider，需要特殊处理MoodItemModel列表
                                response.data?.let { data ->
                                    // Use the helper function to handle provider data
                                    return@let handleProviderData(providerName, data, onSuccess, onError)
                                } ?: onError("Response data is null", -1)
                            }
                            // Code 60004 is handed to handleFailureResponse, which may turn it
                            // into a success for the menstruation providers.
                            60004 -> {
                                handleFailureResponse(providerName, onSuccess, onError, response)
                            }
                            else -> {
                                // 如果请求失败，返回错误信息和错误码
                                val errorMessage = response.msg ?: "Unknown error"
                                // Code 70003 resets the shared alternate-image flag to false,
                                // reversing what a successful MoodMedium or MenstruationMedium
                                // response set, and is then reported like any other failure.
                                if(response.code == 70003){
                                    BaseWidgetViewHelper.setUseAlternateImage(false)
                                }
                                onError(
                                    "Request failed with code ${response.code}. Error message: $errorMessage",
                                    response.code
                                )
                            }
                        }
                    } else {
                        // 如果response为null，返回错误信息
                        onError("Response is null", -1)
                    }
                }
            } catch (e: Exception) {
                // 捕获异常，返回错误信息
                withContext(Dispatchers.Main) {
                    // Same local -1 convention as the memorial request; the message may read
                    // "Error: null" when the exception carries no message.
                    onError("Error: ${e.message}", -1)
                    AppLogger.log("AppWidgetRequest", e.message ?: e.toString())
                }
            }
        }
    }

    /**
     * 处理失败状态响应
     */
    private fun handleFailureResponse(
        providerName: String?,
        onSuccess: (Any?) -> Unit,
        onError: (String, Int) -> Unit,
        response: ApiResponse<*>
    ) {
        // Both menstruation providers treat 60004 as success with a zero-valued
        // MenstruationWidgetModel(0, 0, ""). Every other provider gets the same message and code
        // format as the generic failure branch.
        when (providerName) {
            "MenstruationSmallWidgetProvider" -> {
                // 月经小组件特有的处理逻辑
                onSuccess(MenstruationWidgetModel(0, 0, ""))
            }
            "MenstruationMediumWidgetProvider" -> {
                // 月经中组件特有的处理逻辑
                onSuccess(MenstruationWidgetModel(0, 0, ""))
            }
            else -> {
                // 其他失败情况的默认处理
                val errorMessage = response.msg ?: "Unknown error"
                onError(
                    "Request failed with code ${response.code}. Error message: $errorMessage",
                    response.code
                )
            }
        }
    }

    /**
     * 处理不同provider的数据转换逻辑
     */
    private fun handleProviderData(
        providerName: String?,
        data: Any?,
        onSuccess: (Any?) -> Unit,
        onError: (String, Int) -> Unit
    ) {
        // data is already non-null here because the caller only invokes this from
        // response.data?.let.
        when (providerName) {
            "MoodSmallWidgetProvider" -> {
                (data as? List<*>)?.mapNotNull { it as? MoodItemModel }?.let { moodItems ->
                    // 创建MoodWidgetModel并传递给回调
                    val moodWidgetModel = MoodWidgetModel(
                        ArrayList(),
                        ArrayList(),
                        ArrayList(moodItems)
                    )
                    onSuccess(moodWidgetModel)
                } ?: onError("Type conversion failed for provider: $providerName", -1)
            }
            "MoodMediumWidgetProvider" -> {
                // The flag is set before onSuccess so that rendering triggered by the callback
                // already sees the alternate-image mode.
                BaseWidgetViewHelper.setUseAlternateImage(true)
                onSuccess(data)
            }
            "MenstruationMediumWidgetProvider" -> {
                // MenstruationMedium sets the same shared flag as MoodMedium, so the flag reflects
                // whichever of them, or a 70003 response, ran last.
                BaseWidgetViewHelper.setUseAlternateImage(true)
                onSuccess(data)
            }
            else -> {
                // 对于其他provider，直接传递数据
                onSuccess(data)
            }
        }
    }

}
