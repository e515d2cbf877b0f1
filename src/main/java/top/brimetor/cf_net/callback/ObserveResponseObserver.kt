/*
 * Adapts IStateObserver to four caller-supplied lambdas, so a screen can react to ApiResponse
 * updates without subclassing. onChanged hands each update to the shared Dispatcher, which picks
 * the lambda to run.
 */
package top.brimetor.cf_net.callback

import top.brimetor.cf_net.response.ApiResponse

/**
 * 观察 ObserveResponse
 */
class ObserveResponseObserver : IStateObserver<Any> {
    /**
     * All four callbacks must be assigned before the first onChanged, since reading an unassigned
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var onStartCallback: () -> Unit
    lateinit var onSuccessCallback: (Any?) -> Unit
    lateinit var onFailureCallback: (Int?, String?) -> Unit
    lateinit var onFinishCallback: () -> Unit
    override fun onStart() {
        onStartCallback()
    }

    override fun onFinish() {
        onFinishCallback()
    }

    override fun onSuccess(data: Any?) {
        onSuccessCallback(data)
    }

    override fun onFailure(code: Int?, msg: String?) {
        onFailureCallback(code, msg)
    }

    override fun onChanged(response: ApiResponse<Any>) {
        IStateObserver.Dispatcher.dispatch(this, response)
    }

}
