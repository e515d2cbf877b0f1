/*
 * Runs network calls in viewModelScope and reports each outcome to a LiveData as an ApiResponse.
 * request launches the block. executeResponse checks the result on the main thread and throws
 * ServerException when it is unsuccessful. onFailure turns any thrown error into a
 * FailureResponse, then passes the error on to HttpThrowable.
 */
package top.brimetor.cf_net.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import handler.HttpThrowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.brimetor.cf_net.exception.ServerException
import top.brimetor.cf_net.response.ApiResponse
import top.brimetor.cf_net.response.FailureResponse
import top.brimetor.cf_net.response.SuccessResponse

abstract class BaseViewModel : ViewModel() {

    /**
     * 请求错误
     * @param error Throwable
     */
    suspend fun <T> onFailure(
        error: Throwable, liveData: MutableLiveData<ApiResponse<T>>, showToast: Boolean
    ) {
        // Errors marked as ignorable return before anything is posted, so the LiveData gets no
        // failure update for them.
        if (HttpThrowable.isIgnore(error)) {
            /**
             * 无需处理的异常 直接返回
             */
            return
        }
        withContext(Dispatchers.Main) {
            val res = FailureResponse<T>(-1, error.message)
            // For a ServerException the code comes from the server response, for example 401 gives
            // FailureResponse(401, message). Any other error keeps -1.
            res.code = if (error is ServerException) error.response.code else -1
            liveData.postValue(res)
        }
        /**
         * 异常处理
         */
        HttpThrowable.handleThrowable(error, showToast)
    }

    /**
     * 处理请求结果
     * @param response Response
     */
    suspend fun <T> executeResponse(
        response: ApiResponse<T>,
        success: suspend CoroutineScope.(ApiResponse<T>) -> Unit
    ) {
        withContext(Dispatchers.Main) {
            // Throwing here carries the response inside ServerException into request's onFailure
            // path.
            if (!response.successful()) {
                throw ServerException(response)
            }
            success(response)
        }
    }

    fun request(
        block: suspend () -> ApiResponse<Any?>,
        liveData: MutableLiveData<ApiResponse<Any?>>,
        showToast: Boolean
    ) {
        viewModelScope.launch {
            runCatching {
                // runCatching also catches errors thrown by block() itself, so network errors and
                // unsuccessful responses share one failure path.
                executeResponse(block()) {
                    liveData.postValue(SuccessResponse(data = it.data))
                }
            }.onFailure {
                onFailure(it, liveData, showToast)
            }
        }
    }
}
