package com.fenlavo.suki.http

/**
 * The server's answer: `{"code": …, "msg": …, "data": …}`, filled by Gson.
 */
open class ApiResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
