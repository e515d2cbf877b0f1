/*
 * Builds the medium today-mood widget, which shows two sides, self and other, each with a mood
 * name, colours, an avatar and a mood image taken from TodayMoodWidgetModel. updateWidget calls
 * buildViews, attaches a click that opens MainActivity with a deep-link URI, and replaces the
 * widget through updateAppWidget. buildViews loads the rounded background, sets the title and
 * picks an underline by title length, inserts one card layout per side, then fills in text, tinted
 * card backgrounds and images. A null model and any exception both lead to buildFallbackViews,
 * which returns either the default views or the mood layout with only its background.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DensityUtil
import com.fenlavo.suki.AuthStore
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.TodayMoodWidgetModel

object TodayDiaryMoodWidgetUpdateViewHelper{
    /**
     * When AuthStore.isMatched() returns false, the shared default views are used with false as
     * the last argument. When it returns true, the mood layout is shown with only its background
     * and none of the model's content.
     */
    fun buildFallbackViews(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): RemoteViews{
        if(!AuthStore.isMatched()){
            return BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, false)
        }
        return RemoteViews(context.packageName, R.layout.medium_widget_today_mood).apply {
            BaseWidgetViewHelper.loadRoundedBackground(context, this, appWidgetId, R.id.today_mood_background_iv, R.drawable.xzj_xqrjzzjbg_img)
        }
    }
    fun buildViews(
        context: Context,
        widgetData: TodayMoodWidgetModel?,
        appWidgetId: Int,
        appWidgetManager: AppWidgetManager
    ): RemoteViews{
        try {
            if (widgetData == null) {
                AppLogger.log("TodayDiaryMoodWidgetUpdateViewHelper", "widgetData null")
                return buildFallbackViews(context, appWidgetManager, appWidgetId)
            }
            AppLogger.log("TodayDiaryMoodWidgetUpdateViewHelper", "widgetData $widgetData")
            val views = RemoteViews(context.packageName, R.layout.medium_widget_today_mood)

            // 绑定背景图
            BaseWidgetViewHelper.loadRoundedBackground(context, views, appWidgetId, R.id.today_mood_background_iv, R.drawable.xzj_xqrjzzjbg_img)

            // 绑定标题文本
            views.setTextViewText(R.id.today_mood_title_tv, widgetData.title)
            // Titles longer than four characters swap the underline: the short underline view is
            // hidden and the long one shown, and at four or fewer it is the reverse. For example,
            // a five-character title shows only today_mood_title_underline_long_iv.
            views.setImageViewResource(
                R.id.today_mood_title_underline_iv,
                if (widgetData.title.length > 4)
                    R.drawable.xzj_xqrjzzjxtc_img else R.drawable.xzj_xqrjzzjxtd_img
            )
            views.setViewVisibility(
                R.id.today_mood_title_underline_iv,
                if (widgetData.title.length > 4) android.view.View.GONE else android.view.View.VISIBLE
            )
            views.setImageViewResource(R.id.today_mood_title_underline_long_iv, R.drawable.xzj_xqrjzzjxtc_img)
            views.setViewVisibility(
                R.id.today_mood_title_underline_long_iv,
                if (widgetData.title.length > 4) android.view.View.VISIBLE else android.view.View.GONE
            )
            // -------- 动态插入卡片布局 --------
            bindMoodCards(context, views, widgetData)
            // 绑定双方的心情数据
            if(widgetData.self.moodName.isNotEmpty()){
                // Runs only for a non-empty mood name, the same test that picks the named card in
                // bindMoodCards. RemoteViews applies actions in recorded order, so any view the
                // inserted card supplies already exists at this point.
                views.setTextViewText(R.id.today_mood_self_mood_tv, widgetData.self.moodName)
                // setTextColor takes a packed ARGB Int, hence the toInt() conversion of textColor.
                views.setTextColor(R.id.today_mood_self_mood_tv, widgetData.self.textColor.toInt())
            }
            if(widgetData.other.moodName.isNotEmpty()){
                views.setTextViewText(R.id.today_mood_other_mood_tv, widgetData.other.moodName)
                views.setTextColor(R.id.today_mood_other_mood_tv, widgetData.other.textColor.toInt())
            }

            
            // Each side's card background is a freshly drawn rounded bitmap in iconBgColor with
            // its alpha forced to 0x66, so 0xFF3366CC is drawn as 0x663366CC. The bitmap travels
            // inside the RemoteViews on every update.
            views.setImageViewBitmap(R.id.today_mood_self_bg_iv, createIconBitmap(context, withAlpha(widgetData.self.iconBgColor.toInt())))
            views.setImageViewBitmap(R.id.today_mood_other_bg_iv, createIconBitmap(context, withAlpha(widgetData.other.iconBgColor.toInt())))
            // Avatars are 20 dp circle crops with no corner radius, while the two mood images
            // below are 64 dp squares with 12 dp corners. An empty URL skips the load and leaves
            // the layout's own image.
            loadAvatar(context, widgetData.self.avatar, R.id.today_mood_self_avatar_iv, appWidgetId, views, 20, 0F, true)
            loadAvatar(context, widgetData.other.avatar, R.id.today_mood_other_avatar_iv, appWidgetId, views,20, 0F, true)
            loadAvatar(context, widgetData.self.diaryMood, R.id.today_mood_self_mood_iv, appWidgetId, views, 64, 12F)
            loadAvatar(context, widgetData.other.diaryMood, R.id.today_mood_other_mood_iv, appWidgetId, views, 64, 12F)
            return views
        } catch (e: Exception) {
            // Any failure, including one from the bitmap or image calls, discards the partly built
            // views and returns the fallback instead.
            AppLogger.log("TodayDiaryMoodWidgetUpdateViewHelper", e.message ?: e.toString())
            return buildFallbackViews(context, appWidgetManager, appWidgetId)
        }
    }
    /**
     * Fills a 124×112 dp rounded rectangle with 12 dp corners onto a transparent ARGB_8888 bitmap,
     * so the corners stay see-through and the alpha from withAlpha is kept. At 3 px per dp that is
     * 372×336 px, about 500 KB at 4 bytes per pixel.
     */
    fun createIconBitmap(context: Context, color: Int): Bitmap {
        val width = DensityUtil.dpToPx(124F).toInt()
        val height = DensityUtil.dpToPx(112F).toInt()
        val cornerRadius = DensityUtil.dpToPx(12F)
        
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rectF = RectF(0F, 0F, width.toFloat(), height.toFloat())
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
        }
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        return bitmap
    }
    /**
     * Keeps the RGB bits and overwrites the alpha byte with 0x66 (102 of 255), so any incoming
     * alpha, opaque or not, is discarded.
     */
    fun withAlpha(color: Int): Int {
        val alpha = 0x66 // 约 40% 不透明度
        val rgb = color and 0x00FFFFFF
        // 将 alpha 值左移 24 位到高 8 位，再与 rgb 组合
        return (alpha shl 24) or rgb 
    }
    fun loadAvatar(context: Context, imageUrl: String, imageViewId: Int, appWidgetId: Int, views: RemoteViews, sizeDp: Int, cornersDp: Float, isCircleCrop: Boolean = false){
        // An empty URL returns without touching the view. sizeDp sets both sides of the square
        // target after dpToPx; for example, 64 dp at 3 px per dp becomes 192×192.
        if(imageUrl.isEmpty()) return
        val sizePx = DensityUtil.dpToPx(sizeDp.toFloat()).toInt()
        BaseWidgetViewHelper.loadImageIntoWidget(context, imageUrl, appWidgetId, imageViewId, views, cornersDp, Pair(sizePx, sizePx), isCircleCrop)
    }
    fun bindMoodCards(context: Context, views: RemoteViews, widgetData: TodayMoodWidgetModel){
        // The card layout depends on whether the mood name is empty, the same test buildViews uses
        // before it sets the mood text.
        val selfLayout = if (widgetData.self.moodName.isEmpty())
            R.layout.today_mood_card_self_empty
        else
            R.layout.today_mood_card_self_named

        val otherLayout = if (widgetData.other.moodName.isEmpty())
            R.layout.today_mood_card_other_empty
        else
            R.layout.today_mood_card_other_named

        // Clearing first keeps repeated builds from stacking cards, and it also drops any children
        // the layout itself declared in these containers.
        views.removeAllViews(R.id.today_mood_self_container)
        views.removeAllViews(R.id.today_mood_other_container)

        views.addView(
            R.id.today_mood_self_container,
            RemoteViews(context.packageName, selfLayout)
        )

        views.addView(
            R.id.today_mood_other_container,
            RemoteViews(context.packageName, otherLayout)
        )
    }
    /**
     * Same launch setup as the question widget's click but with a different URI; because
     * filterEquals compares data, request code 1 here does not collide with a PendingIntent that
     * differs only in its URI.
     */
    fun bindClickIntent(views: RemoteViews, context: Context){
        try {
            val intent = Intent(Intent.ACTION_MAIN).apply {
                setPackage(context.packageName)
                component = ComponentName(context, MainActivity::class.java)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                data = Uri.parse("suki://appwidget?from=distance&to=/diary&widget=today_mood_medium&event=widget_click")
            }
            views.setOnClickPendingIntent(
                R.id.rootView,
                PendingIntent.getActivity(
                    context,
                    1,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE,
                    null
                )
            )
        }catch (e: Exception){
            AppLogger.log("TodayDiaryMoodWidgetUpdateViewHelper", e.message ?: e.toString())
        }
    }
    /**
     * Full replace through updateAppWidget; the click is bound after buildViews, so the fallback
     * views get it too.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, isSmall: Boolean, widgetData: TodayMoodWidgetModel?){
        try {
            val views = buildViews(context, widgetData, appWidgetId, appWidgetManager)
            bindClickIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log("TodayDiaryMoodWidgetUpdateViewHelper", e.message ?: e.toString())
        }
    }
}
