/*
 * Receives WeChat's replies and hands each intent to WechatInstance. The SDK then calls onReq or
 * onResp, and the activity closes after either one.
 */
package top.brimetor.cf_wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信入口Activity
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
  fun handleIntent(intent: Intent) {
    WechatInstance.handleIntent(this, intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleIntent(getIntent())
  }

  override fun onNewIntent(newIntent: Intent) {
    super.onNewIntent(newIntent)
    // setIntent makes getIntent return the newest intent, not the one that first launched the
    // activity.
    setIntent(newIntent)
    handleIntent(getIntent())
  }

  override fun onReq(req: BaseReq) {
    try {
      WechatInstance.handleRequest(req)
    } finally {
      // finish runs in finally, so the activity closes even if handling throws.
      finish()
    }
  }

  override fun onResp(resp: BaseResp) {
    try {
      WechatInstance.dispatchResponse(applicationContext, resp)
    } finally {
      finish()
    }
  }
}
