/*
 * Connects Flutter method calls to the DouYin open SDK. It sets up the SDK, reports whether
 * sharing to contacts is supported, and runs message (contact) and publish shares. Share arguments
 * are parsed into CFShareData off the main thread. dispatchShare then builds an image request or
 * an HTML contact request and hands it to the SDK. When the SDK accepts a request, the Flutter
 * Result is not answered yet. A ShareResultCallback is stored in the one shared pendingCallback
 * field, and onShareResponse or onContactShareResponse answer it and clear it when the SDK's
 * response is passed in.
 */
package top.brimetor.cf_share.douyin

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory

import androidx.core.content.FileProvider

import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.MediaContent
import com.bytedance.sdk.open.aweme.init.DouYinOpenSDKConfig
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.ShareToContact
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import media.share.MediaStoreHelper

import top.brimetor.cf_share.CFShareResult
import top.brimetor.cf_share.CFShareResultCode
import top.brimetor.cf_share.models.CFShareData

import config.RemoteConfig

/**
 * Declared as an object, so pendingCallback is a single field shared by every share in the
 * process. A later accepted share replaces any callback still waiting, and the earlier Result is
 * then never answered through it.
 */
object CFShareDouYinFriendProvider {

    /**
     * 消息回调
     */
    private var pendingCallback: ShareResultCallback? = null

    /**
     * Routes on the method name, and any other name gets notImplemented. For the two share methods
     * this returns at once, and the launched coroutine answers the Result later.
     */
    fun handleMethodCall(context: Context, activity: Activity?, call: MethodCall, result: Result) {

        if (call.method == "douyin:init") {
            // The client key is read from remote config each time init runs and is set as global
            // SDK config. Init always answers true.
            val clientKey = RemoteConfig.getInstance().getString("douyin/clientKey", "")
            DouYinOpenApiFactory.initConfig(
                DouYinOpenSDKConfig.Builder()
                    .clientKey(clientKey)
                    .context(context)
                    .build()
            )
            result.success(true)
            return
        }

        if (call.method == "douyin:isInstalled") {
            result.success(isDouYinInstalled(activity))
            return
        }

        if (call.method == "douyin:friend_share") {
            // 从 Flutter 侧接到分享消息
            GlobalScope.launch(Dispatchers.Main){

                // CFShareData.parse runs on the IO dispatcher, and the coroutine comes back to
                // Main afterwards. A null return means the arguments gave no usable share data.
                val data = withContext(Dispatchers.IO, { ->
                    return@withContext CFShareData.parse(context, call.arguments as Map<String, Any>)
                })

                if (data == null) {
                    result.success(CFShareResult(CFShareResultCode.paramsErr, "参数为空").toJson())
                    return@launch
                }

                // Type 0 selects a share to contacts (message).
                dispatchShare(activity, data, 0, result)
            }
            return
        }

        if (call.method == "douyin:circle_share") {
            GlobalScope.launch(Dispatchers.Main) {
                val data = withContext(Dispatchers.IO, {
                    return@withContext CFShareData.parse(context, call.arguments as Map<String, Any>)
                })

                if (data == null) {
                    result.success(CFShareResult(CFShareResultCode.paramsErr, "参数为空").toJson())
                    return@launch
                }

                // Type 1 selects a publish share.
                dispatchShare(activity, data, 1, result)
            }
            return
        }

        result.notImplemented()
    }

    /**
     * Without an activity this answers false. Otherwise it asks the SDK whether the app supports
     * sharing to contacts, so it reports support for that feature rather than a plain install
     * check.
     */
    fun isDouYinInstalled(activity: Activity?): Boolean {
        if (activity != null) {
            val dyApi = DouYinOpenApiFactory.create(activity)
            return dyApi.isAppSupportShareToContacts()
        }
        return false
    }

    /**
     * 将发布分享的结果转给当前回调
     */
    fun onShareResponse(response: Share.Response) {
        // Does nothing when no callback is pending, for example when a response arrives after the
        // callback was already cleared.
        pendingCallback?.onShared(response)
    }

    /**
     * 将通讯录分享的结果转给当前回调
     */
    fun onContactShareResponse(response: ShareToContact.Response) {
        pendingCallback?.onContactShared(response)
    }

    /**
     * 分享到抖音
     * @param cfShareData 分享数据
     * @param type 分享到 0 : 消息, 1 ： 动态
     */
    private fun dispatchShare(activity: Activity?, cfShareData: CFShareData, type: Int?, result: Result) {

        // The SDK API is created from the activity, so a missing activity is answered at once with
        // paramsErr.
        if (activity == null) {
            result.success(CFShareResult(CFShareResultCode.paramsErr, "参数异常").toJson())
            return
        }

        // 图片
        if (cfShareData.type == 1) {

            // Collects content URI strings, not file paths, because prepareSharePath returns a
            // FileProvider URI.
            val images = arrayListOf<String>()

            GlobalScope.launch(Dispatchers.Main) {

                // 图片 -> 保存到相册 -> 读取 -> 抖音SDK
                if (0 == type) {

                    var url: String?

                    // 处理单张图片分享
                    if (cfShareData.imageUrl != null || cfShareData.imageData != null) {

                        // A null path from loadImagePath skips the image, which leaves images
                        // empty and leads to the paramsErr answer below.
                        url = cfShareData.loadImagePath(activity)

                        url?.run {

                            // The image is decoded and saved to the gallery off the main thread, and
                            // read back as a file. A null at any step skips the image without an error.
                            var uri = withContext(Dispatchers.IO) {
                                val bitmap = BitmapFactory.decodeFile(this@run)
                                // 将图片保存到相册
                                MediaStoreHelper.saveBitmapToGallery(activity, bitmap)
                            }

                            uri?.run {
                                val file = MediaStoreHelper.getFileFromUri(activity, this)
                                file?.run {
                                    val path = withContext(Dispatchers.IO, {
                                        // Turns the gallery copy's file path into a content URI
                                        // string that the DouYin apps are granted permission to
                                        // read.
                                        return@withContext prepareSharePath(activity, this@run.path)
                                    })
                                    images.add(path)
                                }
                            }
                        }
                    }
                }

                // 处理多本地图片分享
                else if (1 == type) {

                    // Only imagePaths is used in this branch. Each file is copied through the
                    // gallery in the same way as the single image, and a null at any step drops
                    // only that one file. For example, three paths where one fails to save give
                    // two images.
                    val paths = cfShareData.imagePaths

                    paths?.run {
                        val arr = this
                        for (index in arr.indices) {
                            var uri = withContext(Dispatchers.IO) {
                                val bitmap = BitmapFactory.decodeFile(arr[index])
                                // 将图片保存到相册
                                MediaStoreHelper.saveBitmapToGallery(activity, bitmap)
                            }

                            uri?.run {
                                val file = MediaStoreHelper.getFileFromUri(activity, this)
                                file?.run {
                                    val path = withContext(Dispatchers.IO, {
                                        return@withContext prepareSharePath(activity, this@run.path)
                                    })
                                    images.add(path)
                                }
                            }
                        }
                    }
                }

                // Reached when every image was dropped or none were given. An empty request is
                // never sent to the SDK.
                if (0 == images.size) {
                    result.success(
                        CFShareResult(
                            CFShareResultCode.paramsErr,
                            "参数异常，没有找到可分享的图片"
                        ).toJson()
                    )
                    return@launch
                }

                // Both request kinds below share one ImageObject whose mImagePaths holds the
                // collected URI strings.
                val douYinOpenApi: DouYinOpenApi = DouYinOpenApiFactory.create(activity)
                val imageObject: ImageObject = ImageObject()

                if (0 == type) {

                    val shareToContact = ShareToContact.Request()
                    imageObject.mImagePaths = images

                    val mediaContent = MediaContent()
                    mediaContent.mMediaObject = imageObject

                    shareToContact.mMediaContent = mediaContent
                    // Names the local entry activity the SDK should return its response to.
                    shareToContact.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName

                    // A false return from the SDK is reported as notInstall. No callback is
                    // stored, so the Result is answered only once.
                    if (!douYinOpenApi.shareToContacts(shareToContact)) {
                        result.success(CFShareResult(CFShareResultCode.notInstall, "").toJson())
                        return@launch
                    }

                } else if (1 == type) {

                    val shareRequest = Share.Request()
                    // shareToPublish is set only when the installed app reports it supports it;
                    // otherwise the request's default is kept.
                    if (douYinOpenApi.isAppSupportShareToPublish())
                        shareRequest.shareToPublish = true
                    shareRequest.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName

                    imageObject.mImagePaths = images

                    val mediaContent = MediaContent()
                    mediaContent.mMediaObject = imageObject

                    shareRequest.mMediaContent = mediaContent
                    if (!douYinOpenApi.share(shareRequest)) {
                        result.success(CFShareResult(CFShareResultCode.notInstall, "").toJson())
                        return@launch
                    }
                }

                // Stored only after the SDK accepted the request. It answers either response kind.
                // errorCode 20000 maps to ok, and any other code maps to unKnow with code and
                // message joined, e.g. errorCode 5 with "fail" gives "code-5:fail".
                pendingCallback = object : ShareResultCallback {
                    override fun onShared(response: Share.Response) {
                        if (response.errorCode == 20000) {
                            result.success(CFShareResult(CFShareResultCode.ok, "").toJson())
                        } else {
                            result.success(
                                CFShareResult(
                                    CFShareResultCode.unKnow,
                                    "code-${response.errorCode}:${response.errorMsg}"
                                ).toJson()
                            )
                        }

                        // 清空回调
                        pendingCallback = null
                    }

                    override fun onContactShared(response: ShareToContact.Response) {
                        if (response.errorCode == 20000) {
                            result.success(CFShareResult(CFShareResultCode.ok, "").toJson())
                        } else {
                            result.success(
                                CFShareResult(
                                    CFShareResultCode.unKnow,
                                    "code-${response.errorCode}:${response.errorMsg}"
                                ).toJson()
                            )
                        }

                        // 清空回调
                        pendingCallback = null
                    }
                }
            }

            // Returns before the coroutine finishes; the coroutine or the stored callback answers
            // the Result.
            return
        }

        // HTML
        else if (cfShareData.type == 2) {
            // Null html, description or title become empty strings. This branch does not read the
            // type parameter, so HTML data from either share method is sent to contacts.
            val htmlObject = ContactHtmlObject()
            htmlObject.setHtml(cfShareData.html ?: "")
            htmlObject.setDiscription(cfShareData.description ?: "")
            htmlObject.setTitle(cfShareData.title ?: "")
            val shareToContact = ShareToContact.Request()

            val douYinOpenApi: DouYinOpenApi = DouYinOpenApiFactory.create(activity)
            shareToContact.htmlObject = htmlObject
            shareToContact.callerLocalEntry = DouYinEntryActivity::class.java.canonicalName

            if (!douYinOpenApi.shareToContacts(shareToContact)) {
                result.success(CFShareResult(CFShareResultCode.notInstall, "").toJson())
                return
            }
            // Only contact responses are answered by this callback; a publish response arriving
            // instead leaves the Result unanswered.
            pendingCallback = ContactShareCallback(result)
            return
        }



        // cfShareData.type values other than 1 and 2 get notImplemented.
        result.notImplemented()
    }

    /**
     * Checks that the path has an extension after its last dot. For example, "/x/photo.jpg" gives
     * "jpg" and passes, while "/x/photo." gives "" and throws. The URI is then built for the
     * original file.
     */
    private fun prepareSharePath(context: Context, path: String): String {
        // 判断读取拓展名是否成功
        val comp = path.split('.')
        if (comp.isEmpty()) {
            throw IllegalArgumentException("读取拓展名错误")
        }
        val ext = comp.last().trim()
        if (ext.length <= 0) {
            throw IllegalArgumentException("无效的拓展名" + ext)
        }

        val shareDir = File(context.getExternalFilesDir(null), "/sharedata")
        if (!shareDir.exists()) {
            shareDir.mkdir()
        }

        val file = File(path)
        // Any exception thrown here escapes the IO withContext call in the image coroutine.
        return getShareFileUri(context, file)
    }

    /**
     * The authority is the app's package name plus ".fileprovider", and getUriForFile throws
     * IllegalArgumentException unless a provider with that authority covers the file. Read access
     * is granted to three fixed package names. A null context gives an empty string.
     */
    fun getShareFileUri(context: Context?, file: File): String {

        if(context != null) {
            val targetUri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                file
            )
            context.grantUriPermission("com.ss.android.ugc.aweme", targetUri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.grantUriPermission("com.ss.android.ugc.aweme.lite", targetUri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.grantUriPermission("com.ss.android.ugc.live", targetUri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)

            return targetUri.toString()
        } else {
            return ""
        }
    }

    /**
     * 处理通讯录内自定义内容消息分享回调
     */
    private class ContactShareCallback(private val result: Result) : ShareResultCallback {
        /**
         * Publish responses are ignored because only the HTML contact share installs this
         * callback.
         */
        override fun onShared(response: Share.Response) {}

        /**
         * Maps errorCode 20000 to ok and any other code to unKnow with "code-<code>:<message>",
         * then clears the shared pending callback.
         */
        override fun onContactShared(response: ShareToContact.Response) {
            if (response.errorCode == 20000) {
                result.success(CFShareResult(CFShareResultCode.ok, "").toJson())
            } else {
                result.success(
                    CFShareResult(
                        CFShareResultCode.unKnow,
                        "code-" + response.errorCode + ":" + response.errorMsg
                    ).toJson()
                )
            }
            // 清空回调
            pendingCallback = null
        }
    }
}
