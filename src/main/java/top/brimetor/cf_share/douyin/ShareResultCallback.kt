/*
 * One callback per Douyin share kind, each given the SDK's response for that kind.
 */
package top.brimetor.cf_share.douyin

import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.ShareToContact

/**
 * Told of Douyin's answer to a post share or a share to contacts.
 */
interface ShareResultCallback {
    fun onShared(response: Share.Response)

    fun onContactShared(response: ShareToContact.Response)
}
