package top.brimetor.cf_oaid

/**
 * 用于回调 OAID 相关信息。
 */
interface OAIDCallback {
    /**
     * OAID 信息获取结束时的回调方法，获取失败或超时时各值为空字符串。
     *
     * @param oaid OAID
     * @param vaid VAID
     * @param adid ADID
     */
    fun onResult(oaid: String?, vaid: String?, adid: String?)
}
