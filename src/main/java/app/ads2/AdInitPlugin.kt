/*
 * Extends the AnyThink Flutter plugin so that, once the initAnyThinkSDK method call has run,
 * installed-app status collection in the Tencent ad SDK's GlobalSetting is switched off.
 */
package app.ads2

import com.anythink.flutter.AnythinkSdkPlugin
import com.anythink.flutter.init.ATAdInitManger
import com.qq.e.comm.managers.setting.GlobalSetting
import io.flutter.embedding.engine.plugins.FlutterPlugin

class AdInitPlugin : AnythinkSdkPlugin(), ATAdInitManger.PostMethodCallHandler {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        ATAdInitManger.getInstance().setPostMethodCallHandler(this)
        super.onAttachedToEngine(flutterPluginBinding)
    }
    override fun postMethodCall(methodName: String?) {
        // Other method names are ignored, and a null name never matches.
        if ("initAnyThinkSDK" == methodName) {
            // 关闭广点通安装列表采集
            GlobalSetting.setEnableCollectAppInstallStatus(false)
        }
    }
}
