package top.brimetor.cf_mid.login

/**
 * 三方登陆平台
 */
enum class CFLoginPlatform {
    /**
     * 微信
     */
    wechat,

    /**
     * QQ
     */
    qq
}
