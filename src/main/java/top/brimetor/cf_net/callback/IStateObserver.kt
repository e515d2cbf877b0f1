/*
 * Defines a LiveData observer of ApiResponse that splits each emitted response into callbacks.
 * Dispatcher holds the one routing rule shared by all implementations: a start response triggers
 * only onStart, while a failure or success triggers its handler and then onFinish.
 */
package top.brimetor.cf_net.callback

import androidx.lifecycle.Observer
import top.brimetor.cf_net.response.ApiResponse
import top.brimetor.cf_net.response.FailureResponse
import top.brimetor.cf_net.response.StartResponse
import top.brimetor.cf_net.response.SuccessResponse

/**
 * 网络状态回调
 */
interface IStateObserver<T> : Observer<ApiResponse<T>> {
    /**
     * 数据请求开始
     */
    fun onStart()

    /**
     * 数据请求完成
     */
    fun onFinish()

    /**
     * 数据请求成功
     * @param data 数据
     */
    fun onSuccess(data: T?)

    /**
     * 数据请求失败
     * @param code 错误码
     * @param msg 错误信息
     */
    fun onFailure(code: Int?, msg: String?)

    /**
     * 数据状态及数据处理
     */
    object Dispatcher {
        // The early return on StartResponse keeps onFinish from firing at start, so onFinish
        // follows only a failure or a success.
        fun <T> dispatch(observer: IStateObserver<T>, response: ApiResponse<T>) {
            when (response) {
                is StartResponse -> {
                    observer.onStart()
                    return
                }
                is FailureResponse -> observer.onFailure(response.code, response.msg)
                is SuccessResponse -> observer.onSuccess(response.data)
            }
            observer.onFinish()
        }
    }
}
