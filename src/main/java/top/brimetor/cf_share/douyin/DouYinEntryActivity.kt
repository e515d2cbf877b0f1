/*
 * Receives Douyin's reply intent and lets the SDK parse it back into a response object. Post-share
 * and contact-share responses are routed to the provider, and the activity closes straight away.
 */
package top.brimetor.cf_share.douyin

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.ShareToContact

/**
 * Douyin returns share answers here (the requests' callerLocalEntry); each goes to CFShareDouYinFriendProvider.
 */
class DouYinEntryActivity : Activity(), IApiEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            DouYinOpenApiFactory.create(this).handleIntent(intent, this)
        } finally {
            // In finally so the activity closes even when parsing the intent throws.
            finish()
        }
    }

    override fun onResp(resp: BaseResp) {
        // Any other response type is ignored.
        when (resp) {
            is Share.Response -> CFShareDouYinFriendProvider.onShareResponse(resp)
            is ShareToContact.Response -> CFShareDouYinFriendProvider.onContactShareResponse(resp)
        }
    }
}
