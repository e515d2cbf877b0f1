/*
 * Picks where a share goes: a WeChat chat or the timeline.
 */
package top.brimetor.cf_wechat

enum class SharePlatform(index:Int) {
  Wechat(0),
  WechatCircle(1)
}
