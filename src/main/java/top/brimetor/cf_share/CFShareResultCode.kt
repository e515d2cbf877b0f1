package top.brimetor.cf_share

/**
 * Every share reply carries one of these codes. Unmapped failures use unKnow.
 */
enum class CFShareResultCode {
	ok,	//成功
	notInstall,	//没安装
	paramsErr,	//传参错误
	notSupport,	//版本过低
	unKnow		//其他
}
