/*
 * Picked per share to choose its QQ destination; only two values exist.
 */
package top.brimetor.cf_tencent

/**
 * Where a QQ share goes: a QQ chat or QZone.
 */
enum class SharePlatform {
    QChat,
    QZone
}
