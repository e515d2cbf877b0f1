package app.deviceinfo

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import top.brimetor.cf_oaid.OAIDCallback
import top.brimetor.cf_oaid.updateOAIDInfo

/**
 * The older device-info plugin's OAID start: the cert is kept, then the MSA lookup runs in the
 * background and hands the ids to DeviceSync, whose first sync waits for them.
 */
internal object OaidHelper {
    private var cert = ""

    fun setCert(cert: String) {
        this.cert = cert
    }

    fun initialize(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            updateOAIDInfo(context, cert, object : OAIDCallback {
                override fun onResult(oaid: String?, vaid: String?, adid: String?) {
                    DeviceSync.saveAdIds(oaid, vaid, adid)
                }
            })
        }
    }
}
