/*
 * Connects a Flutter method channel to the Kuaishou open SDK so Dart code can publish a single
 * picture. initSdk builds the API and stores the application context, and setupChannel routes
 * calls to onMethodCall. "init" applies the SDK config and attaches the response listener. "share"
 * resolves the image on an IO coroutine, copies it to the gallery and sends its file path in a
 * SinglePicturePublish request, replying with CFShareResult JSON. Kuaishou's own replies arrive
 * separately in onShareResponse.
 */
package com.fenlavo.suki.share

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory

import com.anythink.flutter.utils.FlutterPluginUtil
import com.kwai.opensdk.sdk.model.base.BaseResp
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo
import com.kwai.opensdk.sdk.model.postshare.SinglePicturePublish
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.log.AppLogger
import media.share.MediaStoreHelper
import top.brimetor.cf_share.CFShareResult
import top.brimetor.cf_share.CFShareResultCode
import top.brimetor.cf_share.models.CFShareData

@SuppressLint("StaticFieldLeak")
object SukiKuaiShouShare {

    /**
     * Both lateinit fields must be set, normally by initSdk, before any channel call; reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mKwaiOpenAPI: IKwaiOpenAPI
    private lateinit var context: Context
    var channel: MethodChannel? = null

    /**
     * Starts true and is cleared only by onShareResponse; nothing here sets it back.
     */
    var installed = true

    /** Whether the current API has onShareResponse as its listener, so a repeated init adds no other. */
    private var listening = false

    /**
     * Swapping the API instance clears listening, so the next "init" attaches the listener to the
     * new instance.
     */
    fun setKwaiOpenAPI(kwaiOpenAPI: IKwaiOpenAPI) {
        this.mKwaiOpenAPI = kwaiOpenAPI
        listening = false
    }

    fun getKwaiOpenAPI(): IKwaiOpenAPI {
        return this.mKwaiOpenAPI
    }

    fun initSdk(context: Context) {
        val kwaiOpenAPI: IKwaiOpenAPI = KwaiOpenAPI(context)
        setKwaiOpenAPI(kwaiOpenAPI)
        setContext(context.applicationContext)
    }

    /**
     * Registers onMethodCall on the app.suki/kuaishou channel; calling again replaces the stored
     * channel.
     */
    fun setupChannel(flutterEngine: FlutterEngine) {
        channel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "app.suki/kuaishou")
        channel?.setMethodCallHandler(::onMethodCall)
    }

    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                val openSdkConfig = OpenSdkConfig.Builder()
                    .setGoToMargetAppNotInstall(true)
                    .setGoToMargetAppVersionNotSupport(true)
                    .setSetNewTaskFlag(true)
                    .setSetClearTaskFlag(true)
                    .setShowDefaultLoading(false)
                    .build()
                getKwaiOpenAPI().setOpenSdkConfig(openSdkConfig)
                // The listening flag keeps repeated "init" calls from stacking listeners, so each
                // reply reaches onShareResponse once.
                if (!listening) getKwaiOpenAPI()
                    .addKwaiAPIEventListerer { resp -> onShareResponse(resp) }
                listening = true

                result.success(true)
            }

            "share" -> {
                val params = call.arguments
                if (params is Map<*, *>) {

                    // The cast does not check key types; a null result from parse leads to the
                    // empty-image reply below.
                    val data = CFShareData.parse(getContext(), params as Map<String, Any>)

                    // The request carries the API's current session id and lists both app ids as
                    // targets.
                    val req = SinglePicturePublish.Req()
                    req.sessionId = getKwaiOpenAPI().openAPISessionId
                    req.transaction = "SinglePicturePublish"
                    req.setPlatformArray(arrayOf("kwai_app", "nebula_app"))

                    req.mediaInfo = PostShareMediaInfo()
                    val imageList = ArrayList<String>()
                    // Loading, decoding and gallery writes run on an IO coroutine; result is
                    // answered from inside it, after onMethodCall has returned.
                    GlobalScope.launch(Dispatchers.IO) {
                        var imageSrc: String? = null
                        if (data != null) {
                            if (data.imageUrl != null || data.imageData != null) {
                                // Resolves the shared image to a local file path
                                imageSrc = data.loadImagePath(getContext())
                            }
                        }

                        // Each step can yield null (no path, no gallery uri, no file), and any of
                        // them leaves imageList empty.
                        if (imageSrc != null) {
                            val uri = MediaStoreHelper.saveBitmapToGallery(
                                getContext(),
                                BitmapFactory.decodeFile(imageSrc)
                            )
                            if (uri != null) {
                                val imageFile =
                                    MediaStoreHelper.getFileFromUri(getContext(), uri)
                                if (imageFile != null) {
                                    imageList.add(imageFile.path)
                                }
                            }
                        }
                        // For example, data with neither imageUrl nor imageData gives imageSrc
                        // null, size 0, and a paramsErr reply without sending.
                        if (imageList.size == 0) {
                            result.success(
                                CFShareResult(
                                    CFShareResultCode.paramsErr,
                                    "参数异常，没有找到可分享的图片"
                                ).toJson()
                            )
                            return@launch
                        }
                        req.mediaInfo.mMultiMediaAssets = imageList
                        val extraInfo = mutableMapOf<String, Any>()
                        if (extraInfo.isNotEmpty()) {
                            req.mediaInfo.mMediaInfoMap = extraInfo
                        }

                        // Sending needs the current foreground Activity from the Flutter plugin. The
                        // answer says whether the request went out; Kuaishou's own reply comes to
                        // onShareResponse.
                        if (!getKwaiOpenAPI().sendReq(req, FlutterPluginUtil.getActivity())) {
                            // A false return from sendReq is reported as notInstall.
                            result.success(CFShareResult(CFShareResultCode.notInstall, "").toJson())
                            return@launch
                        }
                        // ok only means the request was handed to Kuaishou, not that the post was
                        // published.
                        result.success(CFShareResult(CFShareResultCode.ok, "").toJson())
                    }
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Receives Kuaishou replies once "init" has attached the listener; apart from the install flag
     * it only logs.
     */
    fun onShareResponse(resp: BaseResp) {
        // -1005 marks the Kwai app as not available
        if (resp.errorCode == -1005) {
            installed = false
        }
        AppLogger.log("SukiKuaiShouShare", "resp=$resp")
    }

    fun getContext(): Context {
        return this.context
    }

    fun setContext(context: Context) {
        this.context = context
    }
}
