package pay

import android.os.Handler
import android.os.Looper
import android.os.Message

/** Hands the Alipay SDK's answer (the message's obj) to the listener on the looper's thread. */
class PayHandler(private val listener: AlipayListener, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        @Suppress("UNCHECKED_CAST")
        listener.onAlipayResult(msg.obj as? Map<String, String>)
    }
}
