/*
 * Lets a Flutter method call pick media through the system picker and answers it with JSON that
 * describes each chosen file. openPicker stores the Flutter result and the count limit in shared
 * fields, then starts an ACTION_PICK activity with request code 10001. The host must pass that
 * activity's outcome to handleActivityResult. That method checks the item counts, turns each URI
 * into a path, type, timestamp and optional JPEG thumbnail, and posts the reply to the UI thread.
 * The state is one pair of fields, so a second openPicker call replaces the earlier result before
 * that result is answered.
 */
package app.badge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.anythink.flutter.utils.FlutterPluginUtil
import com.fluttercandies.photo_manager.core.utils.RequestTypeUtils
import com.google.gson.Gson
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import app.log.AppLogger
import util.ScaleUtil

object MediaPickerUtil {

    /**
     * Holds the limit from the last openPicker call. It is -1 until then, so any clip-data result
     * that arrives before openPicker fails the count check, because even 0 > -1.
     */
    private var maxAssets: Int = -1
    /**
     * The reply helpers skip this when it is null, and handleActivityResult clears it on every
     * path it takes.
     */
    var pendingResult: MethodChannel.Result? = null

    fun openPicker(activity: Activity, multiple: Boolean, mediaType: Int?, limitCount: Int, result: MethodChannel.Result) {
        pendingResult = result
        maxAssets = limitCount

        val intent = Intent(Intent.ACTION_PICK)
        val mediaTypes = if (mediaType != null) {
            val allowImage = RequestTypeUtils.containsImage(mediaType)
            val allowVideo = RequestTypeUtils.containsVideo(mediaType)
            val allowAudio = RequestTypeUtils.containsAudio(mediaType)

            val mimeType = when {
                allowImage && allowVideo && allowAudio -> "*/*" // 图片、视频、音频都支持
                allowImage && allowVideo -> "*/*" // 图片 + 视频
                allowImage -> "image/*" // 仅图片
                allowVideo -> "video/*" // 仅视频
                allowAudio -> "audio/*" // 仅音频
                else -> "*/*" // 默认支持所有类型
            }

            // 同时支持图片和视频时，添加多个MIME类型支持
            if (allowImage && allowVideo) {
                intent.putExtra(
                    Intent.EXTRA_MIME_TYPES, arrayOf(
                        "image/*", "video/*"
                    )
                )
            }

            mimeType
        } else {
            "*/*" // 默认使用支持所有类型
        }

        // 设置 Intent 的类型
        intent.type = mediaTypes

        // Without this flag the picker returns one item in data.data, and the count checks in
        // handleActivityResult are not made on that path.
        if (multiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }

        AppLogger.log("MediaPickerUtil", "正在打开选择器，媒体类型: $mediaType, 是否多选: $multiple")

        // 启动选择器，然后在 handleActivityResult 中处理结果
        activity.startActivityForResult(intent, 10001)

        AppLogger.log("MediaPickerUtil", "选择器活动已启动.")
    }

    /**
     * The request code is not a parameter here, so this method cannot tell the result of its own
     * picker from the results of other requests.
     */
    fun handleActivityResult(context: Context, resultCode: Int, data: Intent?) {
        AppLogger.log("MediaPickerUtil", "handleActivityResult 被调用，返回码: $resultCode")
        // Any outcome other than RESULT_OK with data, including a cancel, is answered as
        // success(null) and not as an error.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val fileList = ArrayList<FileResult>() // 用来存放文件信息的列表

            // 如果选择了多个Item
            if (data.clipData != null) {
                val clipData = data.clipData!!
                AppLogger.log("MediaPickerUtil", "处理多个项目，项目数量: ${clipData.itemCount}")
                // 判断数量是否超限
                if (clipData.itemCount > maxAssets) {
                    AppLogger.log("MediaPickerUtil", "选择的图片数量超过限制")
                    FlutterPluginUtil.runOnUiThread { sendLimitExceededError() }
                    pendingResult = null // 清除回调
                    return
                }
                // Example: with limit 20, picking 12 items passes the check above but fails here
                // with MAX_LIMIT_EXCEEDED. With limit 5, picking 7 items fails first with
                // LIMIT_EXCEEDED.
                if (clipData.itemCount > 9) {
                    AppLogger.log("MediaPickerUtil",  "选择的图片数量超过9涨")
                    FlutterPluginUtil.runOnUiThread { sendMaxLimitError() }
                    pendingResult = null // 清除回调
                    return
                }
                for (i in 0 until clipData.itemCount) {
                    val uri = clipData.getItemAt(i).uri
                    // Items that processUri cannot handle are dropped, so the list can be shorter
                    // than the selection.
                    val fileResult = processUri(context,uri)
                    if(fileResult!= null){
                        fileList.add(fileResult)
                    }
                }
            }
            // 如果只选择了一个Item
            else if (data.data != null) {
                AppLogger.log("MediaPickerUtil", "处理单个项目")
                val uri = data.data!!
                val fileResult = processUri(context, uri)
                if(fileResult!= null){
                    fileList.add(fileResult)
                }
            }
            // An empty list serialises to "[]". A pick in which every item failed therefore still
            // succeeds with an empty array, while a cancel sends null.
            val resultJson = Gson().toJson(fileList)

            FlutterPluginUtil.runOnUiThread { replySuccess(resultJson) }
        } else {
            // 返回空的结果
            AppLogger.log("MediaPickerUtil", "用户取消，未选择任何内容")
            FlutterPluginUtil.runOnUiThread { sendEmptyResult() }
        }
        // 清除回调，避免重复调用
        pendingResult = null
    }

    /**
     * Any exception in the steps below turns into null, and the caller then skips the item.
     */
    private fun processUri(context: Context, uri: Uri): FileResult? {
        // 获取文件路径、文件类型及缩略图等信息
        return try {
            // 获取文件路径
            AppLogger.log("MediaPickerUtil", "正在处理 URI: $uri")
            val filePath = getPathFromUri(context, uri) ?: return null
            AppLogger.log("MediaPickerUtil", "文件路径: $filePath")

            // 获取文件类型
            val fileType = getMediaType(filePath)
            AppLogger.log("MediaPickerUtil", "文件类型: $fileType")

            // 获取文件创建时间
            val fileCreateTime = getFileCreateTime(filePath)
            AppLogger.log("MediaPickerUtil", "文件创建时间: $fileCreateTime")

            // The type comes from the file extension, so only "image" and "video" paths get a
            // thumbnail, and audio or unknown files carry null.
            val thumbData = when (fileType) {
                "image" -> getImageThumbnail(context, uri)
                "video" -> getVideoThumbnail(context, uri)
                else -> null
            }

            FileResult(filePath, fileCreateTime, fileType, thumbData)
        } catch (e: Exception) {
            AppLogger.logError("MediaPickerUtil", "处理 URI 时出错: $uri", e)
            null
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row. If there is no cursor, no row or no
     * such column, it returns uri.path, which for a content URI is the URI's path segment rather
     * than a file location.
     */
    private fun getPathFromUri(context: Context, uri: Uri): String? {
        AppLogger.log("MediaPickerUtil", "从 URI 获取文件路径: $uri")
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if (index >= 0) {
                    val filePath = it.getString(index)
                    AppLogger.log("MediaPickerUtil", "找到文件路径: $filePath")
                    return filePath
                }
            }
        }

        // 无法获取到路径时，使用 URI 的路径
        return uri.path
    }

    /**
     * Matches only the extension and ignores case, so "IMG.JPG" gives "image", while ".gif",
     * ".webp", ".mov" and paths without an extension give "unknown".
     */
    private fun getMediaType(filePath: String): String {
        AppLogger.log("MediaPickerUtil", "正在确定文件类型: $filePath")
        val result: String

        // 根据扩展名来判断
        when {
            filePath.endsWith(".jpg", true) || filePath.endsWith(".jpeg", true) || filePath.endsWith(".png", true) -> {
                result = "image"
            }

            filePath.endsWith(".mp4", true) || filePath.endsWith(".mkv", true) -> {
                result = "video"
            }

            filePath.endsWith(".mp3", true) || filePath.endsWith(".wav", true) -> {
                result = "audio"
            }

            else -> {
                result = "unknown"
            }
        }

        return result
    }

    /**
     * Returns File.lastModified, which is a modification time in milliseconds, not a creation
     * time. That call returns 0 for a missing or unreadable file, so callers see 0 there rather
     * than null.
     */
    private fun getFileCreateTime(filePath: String): Long? {
        AppLogger.log("MediaPickerUtil", "正在获取文件创建时间: $filePath")
        return try {
            val file = File(filePath)
            val timestamp = file.lastModified()
            AppLogger.log("MediaPickerUtil", "文件创建时间: $timestamp")
            timestamp // 获取文件修改时间（以 Long 表示时间戳）
        } catch (e: Exception) {
            AppLogger.logError("MediaPickerUtil", "获取文件创建时间时出错", e)
            null
        }
    }

    private fun getImageThumbnail(context: Context, uri: Uri): ByteArray? {
        AppLogger.log("MediaPickerUtil", "正在获取图片缩略图: $uri")
        return try {
            // API 28 and later decode with ImageDecoder, and older versions fall back to the
            // deprecated MediaStore loader.
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source =
                    android.graphics.ImageDecoder.createSource(context.contentResolver, uri)
                android.graphics.ImageDecoder.decodeBitmap(source)
            } else {
                @Suppress("DEPRECATION")
                MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            }

            // Each side is computed by ScaleUtil.scale from 200 and the original width or height.
            // The result is then encoded as JPEG at quality 70.
            val thumbnail =
                Bitmap.createScaledBitmap(
                    bitmap, ScaleUtil.scale(200, bitmap.width), ScaleUtil.scale(200, bitmap.height), true
                )
            val stream = ByteArrayOutputStream()
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            stream.toByteArray()
        } catch (e: Exception) {
            AppLogger.logError("MediaPickerUtil", "获取图片缩略图时出错", e)
            null
        }
    }

    private fun getVideoThumbnail(context: Context, uri: Uri): ByteArray? {
        AppLogger.log("MediaPickerUtil", "正在获取视频缩略图: $uri")
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            // A time of 0 microseconds asks for a frame near the start. If no frame comes back,
            // the thumbnail is null.
            val frame = retriever.getFrameAtTime(0)
            if (frame != null) {
                // 缩放缩略图
                val thumbnail =
                    Bitmap.createScaledBitmap(
                        frame,
                        ScaleUtil.scale(200, frame.width),
                        ScaleUtil.scale(200, frame.height),
                        true
                    )
                val stream = ByteArrayOutputStream()
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 70, stream)
                stream.toByteArray()
            } else {
                null
            }
        } catch (e: Exception) {
            AppLogger.logError("MediaPickerUtil", "获取视频缩略图时出错", e)
            null
        } finally {
            // Runs on every path, including after setDataSource throws, so the retriever is always
            // released.
            retriever.release()
        }
    }

    private fun sendLimitExceededError() {
        // The message includes the maxAssets value from the last openPicker call.
        pendingResult?.error("LIMIT_EXCEEDED", "选择的图片数量超过限制，最多选择$maxAssets" + "张", null)
    }

    private fun sendMaxLimitError() {
        // This is a fixed cap of 9 that applies whatever limit the caller passed.
        pendingResult?.error(
            "MAX_LIMIT_EXCEEDED",
            "由于系统相册选择器内存占用问题\n为了防止崩溃，每次最多选择" + "9张", null
        )
    }

    // 当result不是null时，向Flutter 返回成功
    private fun replySuccess(data: String?) {
        // Sends the JSON string. Only a cancel or failed pick reaches Flutter as null, through
        // sendEmptyResult.
        pendingResult?.success(data)
    }

    private fun sendEmptyResult() {
        pendingResult?.success(null) // 返回null表示取消
    }
}
