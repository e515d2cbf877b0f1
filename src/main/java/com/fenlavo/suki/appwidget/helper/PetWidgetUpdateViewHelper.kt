/*
 * Renders the small pet home-screen widget: a text layout plus an image or GIF frames shown in the
 * pet_gif_iv container. updateSmallWidget starts a main-thread coroutine that takes the shared
 * mutex, builds text-only views through createSmallWidget and pushes them. When the MMKV store
 * holds a non-empty "sukiGifRes" path, createSmallWidget also starts an IO coroutine that waits
 * for the same mutex and runs displayFrames. Because that coroutine waits for the lock, its fuller
 * update lands after the text-only one. Failure paths fall back to
 * BaseWidgetViewHelper.createDefaultViews, and the store's stored width and height steer all
 * scaling.
 */
package com.fenlavo.suki.appwidget.helper

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.widget.RemoteViews

import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.PetWidgetModel
import com.tencent.mmkv.MMKV

import app.log.AppLogger
import app.mmkv.plugin.MmkvPlugin

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import okhttp3.OkHttpClient
import okhttp3.Request

import pl.droidsonroids.gif.GifDrawable

/**
 * One shared instance holds the store and the mutex, so renders for every widget id are serialised
 * against each other, not only renders for the same id.
 */
@SuppressLint("StaticFieldLeak")
object PetWidgetUpdateViewHelper {
    /**
     * Opened when the object is first touched. Besides the image path, it supplies a preferred
     * width and height that default to 0 when absent.
     */
    private var widgetStore: MMKV = MmkvPlugin.openMmkv("suki.widget.store")
    /**
     * kotlinx Mutex is not reentrant, so a coroutine that already holds it must never call
     * withLock again. That is why displayFrames runs in its own launched coroutine instead of
     * being called inline.
     */
    private val mutex = Mutex()


    /**
     * 更新小部件
     * @param context Context 上下文
     * @param appWidgetManager AppWidgetManager AppWidgetManager
     * @param appWidgetId Int AppWidgetId
     * @param widgetData PetWidgetModel 小部件数据
     */
    fun updateSmallWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetData: PetWidgetModel?
    ) {
        try {
            // The body runs later on the main dispatcher, so this function returns before anything
            // is drawn. Holding the lock keeps it from interleaving with a frame render that is in
            // progress.
            MainScope().launch {
                mutex.withLock {
                    // Returns at once with text only. Any frame render it queues stays blocked
                    // until this block releases the lock, so its update replaces this one rather
                    // than being overwritten by it.
                    val views = createSmallWidget(context, widgetData, appWidgetId)
                    setLaunchIntent(views, context)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
            }
        } catch (e: IOException) {
            log("IOException: ${e.message}")
            updateAppWidgetSafely(appWidgetManager, appWidgetId, context)
        } catch (e: OutOfMemoryError) {
            log("OutOfMemoryError: ${e.message}")
            updateAppWidgetSafely(appWidgetManager, appWidgetId, context)
        } catch (e: Exception) {
            log("Exception: ${e.message}")
            updateAppWidgetSafely(appWidgetManager, appWidgetId, context)
        }
    }

    /**
     * Must run with the mutex held. It builds a complete RemoteViews from scratch, text included,
     * so it can replace whatever createSmallWidget pushed without depending on it.
     */
    private suspend fun displayFrames(
        petGif: String,
        appWidgetId: Int,
        context: Context,
        widgetData: PetWidgetModel
    ) {
        // One buffer is shared by addFrame and addFirstFrame, and each of them resets it after
        // use.
        val outputStream = ByteArrayOutputStream()
        var gifDrawable: GifDrawable? = null
        try {
            val views = RemoteViews(context.packageName, R.layout.pet_small_widget)
            // 首先更新文本内容
            updateWidgetContent(views, widgetData)
            // Empties the pet_gif_iv container before frame views are appended.
            views.removeAllViews(R.id.pet_gif_iv)
            // 从 MMKV 中获取预存的尺寸信息
            val width = widgetStore.decodeInt("sukiGifResWidth", 0)
            val height = widgetStore.decodeInt("sukiGifResHeight", 0)

            // A value starting with "http" is fetched on the IO dispatcher. Anything else is read
            // as a local file path on the current dispatcher, which is IO when launched from
            // createSmallWidget.
            val fileBytes = if (petGif.startsWith("http") || petGif.startsWith("https")) {
                loadFromNetwork(petGif)
            } else {
                File(petGif).readBytes()
            }

            // 检查文件开头是否是 GIF 格式
            if (fileBytes.size >= 6 &&
                fileBytes[0] == 'G'.code.toByte() &&
                fileBytes[1] == 'I'.code.toByte() &&
                fileBytes[2] == 'F'.code.toByte() &&
                fileBytes[3] == '8'.code.toByte() &&
                (fileBytes[4] == '7'.code.toByte() || fileBytes[4] == '9'.code.toByte()) &&
                fileBytes[5] == 'a'.code.toByte()) {
                // 是 GIF 格式
                gifDrawable = GifDrawable(fileBytes.inputStream())
            }

            // Data shorter than 6 bytes, or without a GIF87a or GIF89a header, takes the
            // BitmapFactory branch below.
            if (gifDrawable != null) {
                val frameCount = gifDrawable.numberOfFrames
                // The budget is the real screen pixel count times 6, the widget host's bitmap
                // memory limit. For example, 1080 × 2400 gives 15,552,000 bytes, which is compared
                // against the summed bytes of the frames' bitmaps.
                val maxMemorySize = calculateScreenSize(context)

                // The search starts at 80% of the base size and stops once the summed frame
                // bitmaps fit the budget, or once scale reaches about 0.1. Each side stays at
                // least 1 pixel because computeScaledDimensions clamps it.
                var scale = 0.8
                var gifSizeEstimate = calculateGifSize(frameCount, gifDrawable, width, height, scale)

                // Each pass lowers the scale by 0.1 and rescales every frame, so the cost grows
                // with frame count times the number of passes.
                while (gifSizeEstimate > maxMemorySize && scale > 0.1) {
                    scale -= 0.1
                    gifSizeEstimate = calculateGifSize(frameCount, gifDrawable, width, height, scale)
                }

                val (targetWidth, targetHeight) = computeGifScaledSize(gifDrawable, width, height, scale)
                log("GIF size after scaling: $gifSizeEstimate, maxMemorySize: $maxMemorySize")
                // When everything fits, all frames are added in order at the chosen size.
                // Otherwise only the first frame is kept, and its scale is searched again from 0.8
                // against its PNG-encoded size rather than its bitmap bytes.
                if (gifSizeEstimate <= maxMemorySize) {
                    for (i in 0 until frameCount) {
                        addFrame(gifDrawable, i, targetWidth, targetHeight, views, context, outputStream)
                    }
                } else {
                    addFirstFrame(gifDrawable, width, height, 0.8, maxMemorySize, views, context, outputStream)
                }
            } else {
                // 不是 GIF 格式，直接解码为图像
                val (targetWidth, targetHeight) = computeScaledDimensions(width, height, 0.8)
                val bitmap = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size), targetWidth, targetHeight, true
                )
                // Each image becomes its own child inflated from gif_helper_view, so the container
                // ends up with one child per frame, in frame order.
                val frameView = RemoteViews(context.packageName, R.layout.gif_helper_view).apply {
                    setImageViewBitmap(R.id.gif_helper_iv, bitmap)
                }
                views.addView(R.id.pet_gif_iv, frameView)
            }

            // This push replaces the text-only views that createSmallWidget pushed earlier.
            setLaunchIntent(views, context)
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            log("Exception: ${e.message} - petGif: $petGif")
            AppWidgetManager.getInstance(context).updateAppWidget(
                appWidgetId,
                BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            )
        } finally {
            // Runs after the push or the fallback has completed, so the GIF's frames are no longer
            // read once it is recycled.
            gifDrawable?.recycle()
            // 在 IO 线程中执行 close 方法
            withContext(Dispatchers.IO) {
                outputStream.close()
            }
        }
    }

    /**
     * Shrinks the first frame until its PNG fits the budget. For example, if the PNG at 0.8 is
     * over 15,552,000 bytes, the buffer is reset and 0.7 is tried next. If no scale above 0.1
     * fits, nothing is added and the container stays empty.
     */
    private fun addFirstFrame(
        gifDrawable: GifDrawable,
        width: Int,
        height: Int,
        scale: Double,
        maxMemorySize: Int,
        views: RemoteViews,
        context: Context,
        outputStream: ByteArrayOutputStream
    ) {
        var currentScale = scale
        var frameSizeEstimate: Int
        // Fetched once and rescaled on each pass, so only the scale varies between attempts.
        val firstFrame = gifDrawable.seekToFrameAndGet(0)
        do {
            // 计算缩放后的尺寸
            val (scaledWidth, scaledHeight) = computeGifScaledSize(gifDrawable, width, height, currentScale)
            val scaledFrame = Bitmap.createScaledBitmap(firstFrame, scaledWidth, scaledHeight, true)
            // PNG is lossless, so the quality value of 70 has no effect and the encoded size
            // changes only with the scale.
            scaledFrame.compress(Bitmap.CompressFormat.PNG, 70, outputStream)
            frameSizeEstimate = outputStream.size()
            if (frameSizeEstimate > maxMemorySize) {
                currentScale -= 0.1
                outputStream.reset()
            } else {
                // The image shown is decoded from the encoded bytes, not taken from the scaled
                // bitmap.
                val scaledBitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, frameSizeEstimate)
                val frameView = RemoteViews(context.packageName, R.layout.gif_helper_view).apply {
                    setImageViewBitmap(R.id.gif_helper_iv, scaledBitmap)
                }
                views.addView(R.id.pet_gif_iv, frameView)
                break  // 找到合适的尺寸，退出循环
            }
        } while (currentScale > 0.1)
        log("Added first frame to view with size: $frameSizeEstimate, maxMemorySize: $maxMemorySize")
    }

    /**
     * Each call decodes and scales every frame, so an estimate costs as much work as a full
     * render. With 4-byte pixels, a 200 × 200 GIF at 0.8 becomes 160 × 160, which is 102,400 bytes
     * per frame or 3,072,000 bytes for 30 frames.
     */
    private fun calculateGifSize(
        frameCount: Int,
        gifDrawable: GifDrawable,
        width: Int,
        height: Int,
        scale: Double
    ): Int {
        // 计算缩放后的尺寸
        val (scaledWidth, scaledHeight) = computeGifScaledSize(gifDrawable, width, height, scale)
        var totalEstimatedSize = 0
        // Each frame counts its bitmap's bytes, as the widget host does, not its encoded size.
        // 计算缩放后的帧大小
        for (i in 0 until frameCount) {
            val frame = gifDrawable.seekToFrameAndGet(i)
            val scaledFrame = Bitmap.createScaledBitmap(frame, scaledWidth, scaledHeight, true)
            totalEstimatedSize += scaledFrame.byteCount
        }
        log("Calculated GIF size: $totalEstimatedSize")
        return totalEstimatedSize
    }

    /**
     * The width and height passed in are already scaled, and every frame of one GIF gets the same
     * size.
     */
    private fun addFrame(
        gifDrawable: GifDrawable,
        frameIndex: Int,
        width: Int,
        height: Int,
        views: RemoteViews,
        context: Context,
        outputStream: ByteArrayOutputStream
    ) {
        val frameBitmap = gifDrawable.seekToFrameAndGet(frameIndex)
        val scaledBitmap = Bitmap.createScaledBitmap(frameBitmap, width, height, true)
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream)
        // Decoding starts at offset 0, so the buffer must hold only this frame's PNG. That is why
        // it is reset at the end of the method.
        val finalFrame = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size())
        val frameView = RemoteViews(context.packageName, R.layout.gif_helper_view).apply {
            setImageViewBitmap(R.id.gif_helper_iv, finalFrame)
        }
        views.addView(R.id.pet_gif_iv, frameView)
        // Without this reset, the next frame's PNG would be appended after this one and decoding
        // would return this image again.
        outputStream.reset()
        log("Added frame $frameIndex to view")
    }

    /**
     * Reports the display's full pixel area, including system bars. Only the product of the two
     * sides is used, so portrait and landscape give the same budget.
     */
    private fun calculateScreenSize(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        val screenSize = point.x * 6 * point.y
        log("Calculated screen size: $screenSize")
        return screenSize
    }

    /**
     * Returns views at once. With null data those are the default views. Otherwise they hold text
     * only, and the image, if a path is stored, arrives later from displayFrames.
     */
    private fun createSmallWidget(
        context: Context,
        widgetData: PetWidgetModel?,
        appWidgetId: Int
    ): RemoteViews {
        return try {
            if (widgetData == null) {
                log("widgetData null")
                BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
            } else {
                log("widgetData $widgetData")
                try {
                    // The empty default means no image render is started, and the widget shows
                    // text with an empty image container.
                    val petGif = widgetStore.decodeString("sukiGifRes", "")
                    log("sukiGifRes: $petGif, sukiGifResWidth: ${widgetStore.decodeInt("sukiGifResWidth", 0)}, sukiGifResHeight: ${widgetStore.decodeInt("sukiGifResHeight", 0)}")

                    if (petGif != null && petGif.isNotEmpty()) {
                        // Uses a separate coroutine on IO so that network and file reads stay off
                        // the main thread, and so that its wait on the mutex does not deadlock
                        // with the caller, which holds the lock.
                        MainScope().launch(Dispatchers.IO) {
                            try {
                                mutex.withLock {
                                    displayFrames(petGif, appWidgetId, context, widgetData)
                                }
                            } catch (e: Exception) {
                                log("Exception: ${e.message}")
                                AppWidgetManager.getInstance(context).updateAppWidget(
                                    appWidgetId,
                                    BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
                                )
                            }
                        }
                    }
                } catch (e: IOException) {
                    log("IOException: ${e.message}")
                    return BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
                } catch (e: OutOfMemoryError) {
                    log("OutOfMemoryError: ${e.message}")
                    return BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
                } catch (e: Exception) {
                    log("Exception: ${e.message}")
                    return BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
                }

                // Built after the launch, but pushed first, because the launched render cannot
                // take the lock until the caller releases it.
                val views = RemoteViews(context.packageName, R.layout.pet_small_widget)
                updateWidgetContent(views, widgetData)
                views
            }
        } catch (e: Exception) {
            log(e.message ?: e.toString())
            BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
        }
    }

    /**
     * Creates a new client for each call. A non-2xx response is closed and raised as IOException,
     * which displayFrames turns into the default views. The whole body is held in memory.
     */
    private suspend fun loadFromNetwork(url: String): ByteArray {
        return withContext(Dispatchers.IO) {
            val client = OkHttpClient()

            val request = Request.Builder()
                .url(url)
                .build()

            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Unexpected code ${response.code}")
            }

            response.body?.byteStream()?.use { inputStream ->
                ByteArrayOutputStream().use { byteStream ->
                    inputStream.copyTo(byteStream)
                    byteStream.toByteArray()
                }
            } ?: throw IOException("Body is null")
        }
    }

    /**
     * All three rows are hidden first so that exactly one state shows. "stage_xiangzi" shows only
     * the wrong-companion row, and any other stage shows the day count and the name. An exception
     * here is only logged, so the caller still gets views that may be only partly set.
     */
    private fun updateWidgetContent(
        view: RemoteViews,
        widgetData: PetWidgetModel
    ) {
        try {
            view.setImageViewResource(R.id.pet_background_iv, R.drawable.xzj_cw_img16)

            view.setViewVisibility(R.id.pet_normal_companion_ll, View.GONE)
            view.setViewVisibility(R.id.pet_normal_name_ll, View.GONE)
            view.setViewVisibility(R.id.pet_wrong_companion_ll, View.GONE)

            if (widgetData.stage == "stage_xiangzi") {
                view.setViewVisibility(R.id.pet_wrong_companion_ll, View.VISIBLE)
            } else {
                view.setViewVisibility(R.id.pet_normal_companion_ll, View.VISIBLE)
                view.setViewVisibility(R.id.pet_normal_name_ll, View.VISIBLE)
                log("widgetData.day ${widgetData.day}")
                log("widgetData.name ${widgetData.name}")
                view.setTextViewText(R.id.pet_companion_tv, "${widgetData.day}")
                view.setTextViewText(R.id.pet_name_tv, widgetData.name)
            }
        } catch (e: Exception) {
            log("setTextViewText Exception: ${e.message}")
        }
    }

    @SuppressLint("LogNotTimber")
    private fun log(msg: String) {
        // Each message is posted to the main thread on a new scope, so it is written after the
        // current code moves on, not at the moment of the call.
        MainScope().launch {
            AppLogger.log("PetWidgetUpdateViewHelper", msg)
        }
    }

    /**
     * 计算 GIF 缩放后的尺寸
     */
    private fun computeGifScaledSize(
        gifDrawable: GifDrawable,
        width: Int,
        height: Int,
        scale: Double
    ): Pair<Int, Int> {
        // A stored size above 0 wins over the GIF's own size. For example, a stored 0 × 0 with a
        // 300 × 300 GIF at scale 0.5 gives 150 × 150.
        val baseWidth = if (width > 0) width else gifDrawable.intrinsicWidth
        val baseHeight = if (height > 0) height else gifDrawable.intrinsicHeight
        return computeScaledDimensions(baseWidth, baseHeight, scale)
    }

    /**
     * 计算缩放后的尺寸
     */
    private fun computeScaledDimensions(
        width: Int,
        height: Int,
        scale: Double
    ): Pair<Int, Int> {
        // Sides of zero or below become 1, and the scaled result is rounded down and kept at least
        // 1. For example, 3 × 0.3 = 0.9, which becomes 0 and is then raised to 1.
        val safeWidth = if (width > 0) width else 1
        val safeHeight = if (height > 0) height else 1
        val scaledWidth = max(1, (safeWidth * scale).toInt())
        val scaledHeight = max(1, (safeHeight * scale).toInt())
        return scaledWidth to scaledHeight
    }

    /**
     * 设置 Intent
     * @param views RemoteViews RemoteViews
     * @param context Context 上下文
     * 1. rootView 根布局
     * 2. 设置 Intent
     * 3. 设置 Component
     * 4. 设置 Flags
     * 5. 设置 Data
     * 6. 设置 PendingIntent
     */
    private fun setLaunchIntent(views: RemoteViews, context: Context) {
        try {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running MainActivity forward instead of
            // stacking a new one on top.
            val intent = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                component = ComponentName(context, MainActivity::class.java)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

                data = Uri.parse("suki://appwidget?from=distance&to=/home")
            }
            // Request code 1 and the same intent are used for every widget, so all widgets share
            // one PendingIntent. If this throws, the views are left with no click handler.
            views.setOnClickPendingIntent(
                R.id.rootView,
                PendingIntent.getActivity(
                    context, 1, intent,
                    PendingIntent.FLAG_IMMUTABLE, null
                )
            )
        } catch (e: Exception) {
            log(e.message ?: e.toString())
        }
    }

    /**
     * 更新小部件
     * @param appWidgetManager AppWidgetManager AppWidgetManager
     * @param appWidgetId Int AppWidgetId
     * @param context Context 上下文
     */
    private fun updateAppWidgetSafely(
        appWidgetManager: AppWidgetManager?,
        appWidgetId: Int,
        context: Context?
    ) {
        // A null manager means no update is made. A null context sends null views for this id.
        if (appWidgetManager != null) {
            appWidgetManager.updateAppWidget(
                appWidgetId,
                if (context != null) BaseWidgetViewHelper.createDefaultViews(
                    context,
                    appWidgetId,
                    true
                ) else null
            )
        }
    }
}
