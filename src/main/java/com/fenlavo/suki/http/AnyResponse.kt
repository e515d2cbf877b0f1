/*
 * ApiResponse with an Any payload; @Keep stops shrinking from removing or renaming it.
 */
package com.fenlavo.suki.http

import androidx.annotation.Keep

@Keep
class AnyResponse : ApiResponse<Any>()
