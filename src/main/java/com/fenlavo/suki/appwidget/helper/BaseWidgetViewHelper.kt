/*
 * Routes a widget model to the per-type helper that renders it and provides shared rendering
 * pieces. These are Glide loads into RemoteViews for remote images and rounded backgrounds, and
 * fallback default views whose image depends on the stored match state. Glide's AppWidgetTarget
 * pushes each loaded bitmap to the widget later, so the same RemoteViews are updated again after
 * the caller's own updateAppWidget. Failures are logged rather than rethrown, except in
 * loadRoundedBackground, which leaves them to its caller.
 */
package com.fenlavo.suki.appwidget.helper

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DensityUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bumptech.glide.signature.ObjectKey
import com.fenlavo.suki.AuthStore
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.AppWidgetType
import com.fenlavo.suki.appwidget.model.BaseWidgetModel
import com.fenlavo.suki.appwidget.model.BetterWidgetModel
import com.fenlavo.suki.appwidget.model.CompanionWidgetModel
import com.fenlavo.suki.appwidget.model.DaoDaoWidgetModel
import com.fenlavo.suki.appwidget.model.IntimacyWidgetModel
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel
import com.fenlavo.suki.appwidget.model.MenstruationWidgetModel
import com.fenlavo.suki.appwidget.model.MoodWidgetModel
import com.fenlavo.suki.appwidget.model.PetWidgetModel
import com.fenlavo.suki.appwidget.model.QuestionWidgetModel
import com.fenlavo.suki.appwidget.model.TodayMoodWidgetModel

/**
 * 全部小部件类型的统一分发入口
 */
object BaseWidgetViewHelper {
    /**
     * Only createAlternateViews reads this, to pick the medium image shown when matched. It is
     * changed through setUseAlternateImage.
     */
    var useAlternateImage: Boolean = false
        private set
    /**
     * 按小组件类型分发更新
     */
    fun updateWidget(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetId: Int, widgetData: BaseWidgetModel
    ) {
        // getAppWidgetInfo returns null for an id that is not bound to a widget, so nothing is
        // rendered for it.
        if (appWidgetManager.getAppWidgetInfo(appWidgetId) == null) return
        try {
            // Each branch casts the payload with as?, so a payload of the wrong class reaches the
            // helper as null instead of throwing. Every helper therefore takes a nullable model.
            when (widgetData.type) {

                AppWidgetType.MOOD -> {
                    MoodWidgetUpdateViewHelper.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.isSmall,
                        widgetData.data as? MoodWidgetModel
                    )
                }

                AppWidgetType.INTIMACY -> {
                    IntimacyWidgetUpdateViewHelper.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.data as? IntimacyWidgetModel
                    )
                }

                AppWidgetType.DAODAO -> {
                    DaoDaoWidgetUpdateViewHelper.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.data as? DaoDaoWidgetModel
                    )
                }

                AppWidgetType.QUESTION -> {
                    QuestionWidgetUpdateViewUtil.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.data as? QuestionWidgetModel
                    )
                }

                AppWidgetType.BETTER -> {
                    BetterWidgetViewHelper.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.data as? BetterWidgetModel
                    )
                }

                AppWidgetType.MENSTRUATION -> {
                    MenstruationWidgetUpdateViewHelper.updateWidget(
                        context,
                        appWidgetManager,
                        appWidgetId,
                        widgetData.isSmall,
                        widgetData.data as? MenstruationWidgetModel
                    )
                }
                // For this type, size selects between two separate helper methods instead of being
                // passed on as a flag.
                AppWidgetType.MEMORIAL -> {
                    if (widgetData.isSmall) {
                        MemorialWidgetHelper.updateSmallWidget(
                            context, appWidgetManager, appWidgetId,
                            widgetData.data as? MemorialWidgetModel
                        )
                    } else {
                        MemorialWidgetHelper.updateMediumWidget(
                            context, appWidgetManager, appWidgetId,
                            widgetData.data as? MemorialWidgetModel
                        )
                    }
                }

                // Size is ignored here; pet widgets are always rendered with the small-widget
                // method.
                AppWidgetType.PET -> {
                    PetWidgetUpdateViewHelper.updateSmallWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.data as? PetWidgetModel
                    )
                }
                AppWidgetType.TODAYDIARYMOOD -> {
                    TodayDiaryMoodWidgetUpdateViewHelper.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.isSmall,
                        widgetData.data as? TodayMoodWidgetModel
                    )
                }

                AppWidgetType.COMPANION->{
                    CompanionSmallWidgetUpdateHelper.updateWidget(
                        context, appWidgetManager, appWidgetId,
                        widgetData.isSmall,
                        widgetData.data as? CompanionWidgetModel
                    )
                }
            }
        } catch (e: Exception) {
            // Errors from any helper are only logged and never rethrown to the caller.
            AppLogger.log("BaseWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }

    /**
     * 加载图片到小组件视图
     */
    fun loadImageIntoWidget(
        context: Context,
        imageUrl: String,
        appWidgetId: Int,
        viewId: Int,
        views: RemoteViews,
        corners: Float,
        widthHeight: Pair<Int, Int>,
        isCircleCrop: Boolean = false,
        cacheKey: String = AuthStore.getStoredValue().toString()
    ) {
        try {
            val target = AppWidgetTarget(context, viewId, views, appWidgetId)
            var requestOptions = RequestOptions()


            // CircleCrop takes precedence over corners, and corners of 0 leave the bitmap
            // untransformed. Corners are in dp, so 8f becomes whatever pixel radius DensityUtil
            // returns for 8dp.
            if (isCircleCrop) {
                requestOptions = requestOptions.transform(CircleCrop())
            } else if (corners != 0f) {

                requestOptions = requestOptions.transform(
                    RoundedCorners(DensityUtil.dpToPx(corners).toInt())
                )
            }
            // The cache key becomes the Glide signature. By default, cached bitmaps are therefore
            // tied to the stored auth value (-1 when absent), and a new value misses the old
            // entries. The fixed override size, AT_LEAST downsampling and RGB_565 (2 bytes per
            // pixel instead of 4) keep the bitmap handed to RemoteViews small.
            requestOptions = requestOptions
                .signature(ObjectKey(cacheKey))
                .override(widthHeight.first, widthHeight.second)
                .downsample(DownsampleStrategy.AT_LEAST)
                .format(DecodeFormat.PREFER_RGB_565)
                .encodeQuality(80)

            // The load is asynchronous. When the bitmap arrives, AppWidgetTarget sets it on viewId
            // and updates appWidgetId itself.
            Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .into(target)

        } catch (e: Exception) {
            AppLogger.log("BaseWidgetUpdateViewUtil", e.message ?: e.toString())
        }
    }

    /**
     * 加载圆角背景
     */
    fun loadRoundedBackground(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int,
        backgroundId: Int,
        backgroundDrawable: Int
    ) {
        // The drawable resource is loaded as a bitmap and clipped to fixed 16dp corners. There is
        // no try here, so exceptions thrown while starting the load reach the caller.
        val target = AppWidgetTarget(context, backgroundId, views, appWidgetId)
        Glide.with(context)
            .asBitmap()
            .load(backgroundDrawable)
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        DensityUtil.dpToPx(16f).toInt()
                    )
                ))
            .into(target)
    }

    fun setUseAlternateImage(value: Boolean) {
        useAlternateImage = value
    }

    /**
     * 创建默认视图
     */
    fun createDefaultViews(
        context: Context,
        appWidgetId: Int,
        isSmall: Boolean
    ): RemoteViews {
        val layoutId = if (isSmall) R.layout.small_widget_default
        else R.layout.medium_widget_default
        val views = RemoteViews(context.packageName, layoutId)
        // The image depends on match state. A matched widget shows the xzj images unrounded; an
        // unmatched one shows the zj images clipped to 16dp. For example, an unmatched small
        // widget gets zj_zzj_wpp_small with rounding.
        val defaultImage = if (AuthStore.isMatched()) {
            if (isSmall) R.drawable.xzj_small_widget_default_img
            else R.drawable.xzj_medium_widget_default_img
        } else {
            if (isSmall) R.drawable.zj_zzj_wpp_small
            else R.drawable.zj_zzj_wpp_medium
        }
        val target = AppWidgetTarget(context, R.id.background, views, appWidgetId)
        var request =
            Glide.with(context).asBitmap()
                .load(defaultImage)
        // The match state is read from the store a second time here, and only the unmatched images
        // get rounded.
        if (!AuthStore.isMatched()) {
            // 统一加 16dp 圆角
            request = request.transform(RoundedCorners(DensityUtil.dpToPx(16f).toInt()))
        }
        request.into(target)
        return views
    }

    /**
     * 创建默认视图，可按 useAlternateImage 切换默认图片
     */
    fun createAlternateViews(
        context: Context,
        appWidgetId: Int,
        isSmall: Boolean
    ): RemoteViews {
        val layoutId = if (isSmall) R.layout.small_widget_default
        else R.layout.medium_widget_default
        val views = RemoteViews(context.packageName, layoutId)

        // This differs from createDefaultViews only for a matched medium widget. With
        // useAlternateImage false it shows zzj_wkt_img; with true it shows the same image
        // createDefaultViews uses. The small and unmatched cases are identical to
        // createDefaultViews.
        val defaultImage = if (!AuthStore.isMatched()) {
            if (isSmall) R.drawable.zj_zzj_wpp_small
            else R.drawable.zj_zzj_wpp_medium
        } else {
            if (!useAlternateImage) {
                if (isSmall) R.drawable.xzj_small_widget_default_img
                else R.drawable.zzj_wkt_img

            } else {
                if (isSmall) R.drawable.xzj_small_widget_default_img
                else R.drawable.xzj_medium_widget_default_img
            }
        }

        val target = AppWidgetTarget(context, R.id.background, views, appWidgetId)
        var request =
            Glide.with(context).asBitmap()
                .load(defaultImage)
        // Uses the same rounding rule as createDefaultViews: only the unmatched images are clipped
        // to 16dp.
        if (!AuthStore.isMatched()) {
            request = request.transform(RoundedCorners(DensityUtil.dpToPx(16f).toInt()))
        }
        request.into(target)
        return views
    }
}
