/*
 * Handles Flutter method-channel calls that share notes through the Xiaohongshu share SDK on
 * Android. "red:init" registers the SDK with an app key read from RemoteConfig and replies from
 * the register callback. "red:share" parses the arguments off the main thread, checks that note
 * sharing is supported, then builds a note and passes it to the SDK. "red:isInstalled" replies
 * with a boolean. Share outcomes go back as JSON-encoded CFShareResult values rather than channel
 * errors, and the share callback is global SDK state that is set before each share and cleared
 * once an outcome arrives.
 */
package top.brimetor.cf_share

import android.app.Activity
import android.content.Context
import android.util.Log
import com.xingin.xhssharesdk.XhsShareSdkTools
import com.xingin.xhssharesdk.callback.XhsShareCallback
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
import com.xingin.xhssharesdk.core.XhsShareSdk
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean
import com.xingin.xhssharesdk.model.sharedata.XhsNote
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import top.brimetor.cf_share.models.CFShareData
import config.RemoteConfig

object CFShareRedBookProvider{
	fun handleMethodCall(context: Context,activity: Activity?, call: MethodCall, result: MethodChannel.Result){
		if(call.method=="red:init"){
			// The key defaults to an empty string, and the elvis below also turns a null from
			// getString into an empty string.
			val appKey = RemoteConfig.getInstance().getString("redBook/android/appKey","")
			//初始化三方SDK
			XhsShareSdk.registerApp(context,appKey ?: "", XhsShareGlobalConfig()
				// 是否开启LogCat日志输出
				.setEnableLog(true)
				// 是否在分享成功后清理缓存目录
				.setClearCacheWhenShareComplete(true)
				// 设置 FileProvider authority
				.setFileProviderAuthority(context.packageName+".fileprovider"),
				object : XhsShareRegisterCallback{
					override fun onError(errorCode: Int, errorMessage: String?, exception: Exception?) {
						Log.i("XhsShare_Sdk","init fail:"+errorMessage)
						// Init failures reach Flutter as a channel error with the SDK code as a
						// string, unlike share failures, which are reported through success.
						result.error(errorCode.toString(),errorMessage?:"",exception?.message?:"")	//返回错误
					}

					override fun onSuccess() {
						Log.i("XhsShare_Sdk","init success")
						result.success(true)	//返回结果
					}
				})
		}
		else if(call.method=="red:share"){
			GlobalScope.launch(Dispatchers.Main) {
				// Parsing runs on the IO dispatcher. The arguments must be a map, or the cast
				// throws inside the coroutine.
				val data = withContext(Dispatchers.IO) {
					CFShareData.parse(context,call.arguments as Map<String, Any>)
				}
				if(data==null){
					//参数为空
					result.success(CFShareResult(CFShareResultCode.paramsErr,"参数为空").toJson())
					return@launch
				}
				//检测是否支持分享笔记
				val supportInfo = XhsShareSdkTools.isSupportShareNote(context)
				val checkResultCode = supportInfo.checkResultCode
				// Any nonzero check code is reported as notSupport.
				if(checkResultCode != 0){
					result.success(CFShareResult(CFShareResultCode.notSupport,"小红书版本过低").toJson())
					return@launch
				}
				share(activity, data, 0, result)
			}
		}
		else if(call.method=="red:isInstalled"){
			result.success(isRedBookInstalled(context))
		}
		else {
			result.notImplemented()//没有实现的方法
		}
	}
	fun isRedBookInstalled(context: Context):Boolean
	{
		return XhsShareSdkTools.isXhsInstalled(context)
	}
	fun share(activity: Activity?,cfShareData: CFShareData, type: Int?, result: MethodChannel.Result){
		// shareNote needs an Activity, so a null one is answered with unKnow before anything is
		// built.
		if(activity==null){
			result.success(CFShareResult(CFShareResultCode.unKnow,"初始化失败").toJson())
			return
		}
		val xhsNote = XhsNote()
		xhsNote.title = cfShareData.title?:""
		xhsNote.content = cfShareData.content?:""
		GlobalScope.launch(Dispatchers.Main) {


			val xhsImageResource =ArrayList<XhsImageResourceBean>()

			// A non-blank imageUrl wins and imageUrls is ignored. With neither, the note carries
			// an empty image list.
			if(!cfShareData.imageUrl.isNullOrBlank()) {
				xhsImageResource.add(XhsImageResourceBean.fromUrl(cfShareData.imageUrl))
			}
			else{
				cfShareData.imageUrls?.let {
					for (url in it){
						xhsImageResource.add(XhsImageResourceBean.fromUrl(url))
					}
				}
			}


			xhsNote.imageInfo = XhsImageInfo(xhsImageResource.toList())
			// Setting the callback replaces any earlier one, so a second share started before the
			// first finishes takes over the callback. Each branch replies and then clears it.
			XhsShareSdk.setShareCallback(object : XhsShareCallback {
				override fun onError(sessionId: String, newErrorCode: Int, errorMessage: String, throwable: Throwable?) {
					Log.i("XhsShare_Sdk","share onError:$errorMessage  ${throwable?.message}")
					result.success(CFShareResult(CFShareResultCode.unKnow,errorMessage).toJson())
					XhsShareSdk.setShareCallback(null)
				}

				// Both error variants map to unKnow with the SDK message. Only this one also
				// receives the old error code, which is logged nowhere.
				override fun onError2(sessionId: String, newErrorCode: Int, oldErrorCode: Int, errorMessage: String, throwable: Throwable?) {
					Log.i("XhsShare_Sdk","share onError2:$errorMessage  ${throwable?.message}")
					result.success(CFShareResult(CFShareResultCode.unKnow,errorMessage).toJson())
					XhsShareSdk.setShareCallback(null)
				}

				override fun onSuccess(sessionId: String) {
					Log.i("XhsShare_Sdk","share success")
					result.success(CFShareResult(CFShareResultCode.ok,"").toJson())	//返回结果
					XhsShareSdk.setShareCallback(null)
				}

			})
			XhsShareSdk.shareNote(activity, xhsNote)
		}
	}


}
