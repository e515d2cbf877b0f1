/*
 * Receives ApiResponse changes as a LiveData Observer and passes them to
 * IStateObserver.Dispatcher, which chooses the callback by response type.
 */
package top.brimetor.cf_net.callback

import top.brimetor.cf_net.response.ApiResponse

/**
 * 观察 ObserveState
 */
class ObserveStateObserver : IStateObserver<Any> {
    override fun onStart() {
        throw NullPointerException()
    }

    override fun onFinish() {
        throw NullPointerException()
    }

    override fun onSuccess(data: Any?) {
        throw NullPointerException()
    }

    override fun onFailure(code: Int?, msg: String?) {
        throw NullPointerException()
    }

    override fun onChanged(response: ApiResponse<Any>) {
        IStateObserver.Dispatcher.dispatch(this, response)
    }

}
