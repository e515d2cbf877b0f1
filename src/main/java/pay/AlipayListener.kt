package pay

/** Told of the map the Alipay SDK answered a payment with (null when it failed). */
interface AlipayListener {
    fun onAlipayResult(resultMap: Map<String, String>?)
}
