/*
 * Opens the PictureSelector gallery configured from a ConfigEntity and answers a Flutter
 * MethodChannel call with the picked media as JSON. pickerImage builds the selector from the
 * config and attaches a crop, a compress and an edit engine only when their config flags are on.
 * The crop and edit engines write into a Sandbox folder under the app's files directory. When
 * selection finishes, each LocalMedia is mapped to an AssetEntity and the list is serialised with
 * Gson. uiStyle is kept between calls, so setUiStyle affects every later pickerImage call.
 */
package top.brimetor.cf_asset_picker.utils

import android.app.Activity
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectCameraMode
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.utils.MotionPhotoUtils
import io.flutter.plugin.common.MethodChannel
import java.io.File
import top.brimetor.cf_asset_picker.engine.GlideEngine
import top.brimetor.cf_asset_picker.engine.ImageFileCompressEngine
import top.brimetor.cf_asset_picker.engine.ImageFileCropEngine
import top.brimetor.cf_asset_picker.engine.MeOnMediaEditInterceptListener
import top.brimetor.cf_asset_picker.entity.AssetEntity
import top.brimetor.cf_asset_picker.entity.ConfigEntity

object AssetPickerHelper {


    /**
     * Read only when pickerImage builds the selector, so it stays null until setUiStyle has run.
     */
    private var uiStyle: PictureSelectorStyle? = null


    /**
     * Keeps 1, swaps 2 and 3, and sends every other value to 0. For example, a media item with
     * chooseModel 2 is reported with typeInt 3.
     */
    internal fun convertTypeToMediaType(type: Int): Int {
        return when (type) {
            1 -> 1
            2 -> 3
            3 -> 2
            else -> 0
        }
    }

    /**
     * Creates a new engine on each call when compression is requested, and returns null otherwise.
     */
    private fun getCompressFileEngine(isCompress: Boolean): ImageFileCompressEngine? {
        // 图片压缩引擎
        return if (isCompress) {
            ImageFileCompressEngine()
        } else {
            null
        }
    }

    /**
     * The crop output folder is the sandbox path, which is created on demand.
     */
    private fun getCropFileEngine(isCrop: Boolean, filesDir: File): ImageFileCropEngine? {
        // 裁剪引擎，输出到沙盒目录
        return if (isCrop) {
            ImageFileCropEngine(getSandboxPath(filesDir))
        } else {
            null
        }
    }

    private fun getCustomEditMediaEvent(
        isEdit: Boolean, filesDir:
        File
    ): OnMediaEditInterceptListener? {
        return if (isEdit) {
            MeOnMediaEditInterceptListener(getSandboxPath(filesDir))
        } else {
            null
        }
    }

    /**
     * Creates the folder and any missing parents the first time. The returned string always ends
     * with File.separator, e.g. "<filesDir>/Sandbox/".
     */
    private fun getSandboxPath(filesDir: File): String {
        val sandboxDir = File(filesDir, "Sandbox")
        if (!sandboxDir.exists()) {
            sandboxDir.mkdirs()
        }
        return sandboxDir.absolutePath + File.separator
    }


    /**
     * forResult returns Unit, so the let block never yields null. The elvis branch therefore sends
     * NO_ACTIVITY only when activity is null. The file-size limit is the video limit only when
     * chooseMode is exactly video-only; all other modes use the image limit.
     */
    fun pickerImage(config: ConfigEntity, activity: Activity?, result: MethodChannel.Result) {
        activity?.let { context ->
            PictureSelector.create(context).openGallery(config.chooseMode)
                .setSelectorUIStyle(uiStyle)
                .setImageEngine(GlideEngine)
                .setCropEngine(getCropFileEngine(config.isCrop, context.filesDir))
                .setCompressEngine(getCompressFileEngine(config.isCompress)).setOfAllCameraType(
                    when (config.selectCameraMode) {
                        // selectCameraMode picks which camera capture is offered: photos only,
                        // videos only, or both for any other mode.
                        SelectCameraMode.PHOTO -> SelectMimeType.ofImage()
                        SelectCameraMode.VIDEO -> SelectMimeType.ofVideo()
                        else -> SelectMimeType.ofAll()
                    }
                ).setEditMediaInterceptListener(
                    getCustomEditMediaEvent(config.isEdit, context.filesDir)
                )
                .isOriginalControl(config.isOriginalControl)
                .isWithSelectVideoImage(true).setMaxSelectNum(config.maxSelectNum)
                .setSelectMaxFileSize(if (config.chooseMode == SelectMimeType.ofVideo()) config.selectMaxVideoSize else config.selectMaxImageSize)
                .setSelectMaxDurationSecond(config.selectMaxDurationSecond)
                .setMaxVideoSelectNum(config.maxVideoSelectNum).isGif(config.isGif)
                .isDisplayCamera(config.showCamera)
                .forResult(object : OnResultCallbackListener<LocalMedia?> {
                    override fun onResult(mediaList: ArrayList<LocalMedia?>) {
                        // Reads the selector's shared config for this session so it can tell
                        // whether the user ticked the original-image option.
                        val selectorConfig = SelectorProviders.getInstance().selectorConfig


                        val data = ArrayList<AssetEntity>()
                        // Null entries are skipped, so data can be shorter than mediaList.
                        for (media in mediaList.filterNotNull()) {
                            var path = ""
                            // specialPath takes the first that applies: a non-empty cut path; "" when
                            // the original image was ticked; then the compressed path, or "" if
                            // there is none.
                            if (media.cutPath.isNullOrEmpty()) {
                                if (selectorConfig.isOriginalControl
                                    && selectorConfig.isCheckOriginalImage
                                ) {
                                    path = ""
                                } else {

                                    // Example: there is no cut path, original control is off, and
                                    // compressPath is "/x/c.jpg", so specialPath becomes
                                    // "/x/c.jpg".
                                    if (media.compressPath == null) {
                                        path = ""
                                    } else
                                        path = media.compressPath
                                }
                            } else {
                                path = media.cutPath
                            }
                            // Crop dimensions are used when they are non-zero. Example:
                            // cropImageWidth 0 and width 1080 give width 1080. Live-photo
                            // detection runs on realPath only when needLivePhoto is set, and is
                            // false otherwise.
                            data.add(AssetEntity(
                                id = media.id.toString(),
                                typeInt = convertTypeToMediaType(media.chooseModel),
                                width = if (media.cropImageWidth == 0) media.width else media.cropImageWidth,
                                height = if (media.cropImageHeight == 0) media.height else media.cropImageHeight,
                                duration = media.duration,
                                title = media.fileName ?: "",
                                createDateSecond = media.dateAddedTime,
                                mimeType = media.mimeType,
                                path = media.realPath ?: "",
                                specialPath = path,
                                isLivePhotoAsset = if (config.needLivePhoto) MotionPhotoUtils.isMotionPhoto(media.realPath) else false
                            ))
                        }
                        // An empty selection sends "" instead of "[]".
                        var res = ""
                        if (data.isNotEmpty()) {
                            res = Gson().toJson(data)
                        }
                        result.success(res)

                    }

                    override fun onCancel() {
                        // Cancel answers null, which callers can tell apart from the "" sent for
                        // an empty selection.
                        result.success(null)
                    }
                })
        } ?: result.error("NO_ACTIVITY", "Activity is null", null)
    }

    fun setUiStyle(style: PictureSelectorStyle) {
        uiStyle = style
    }


}
