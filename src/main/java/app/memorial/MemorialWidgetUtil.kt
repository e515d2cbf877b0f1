/*
 * Builds and pushes the RemoteViews for memorial-day home-screen widgets in two sizes. An update
 * call creates a fresh options Bundle and asks the matching create method for views. That method
 * fills text and colors through fillWidgetData and starts a Glide background load. The update call
 * then binds the tap intent, writes the options before the views, and posts a status to
 * WidgetChannel. The create methods record the shown item id both in the options Bundle and in
 * SukiPrefs, with -1 marking the placeholder or error view. Failures are caught and logged at each
 * level instead of propagating.
 */
package app.memorial

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import app.main.AppLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.bun.miitmdid.R
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.CreateWidgetStatus
import com.fenlavo.suki.WidgetChannel
import com.fenlavo.suki.appwidget.model.MemorialWidgetModel

/**
 * 小组件更新工具
 */
object MemorialWidgetUtil {
  /**
   * Picks layouts for styles "1" to "4"; any other style falls back to style 1's layout and
   * default image. A null item gives the placeholder layout. Any exception while building gives
   * the plain error layout with no image load. widgetOptions is written as a side effect, so the
   * caller must pass the same Bundle it later hands to updateAppWidgetOptions.
   */
  fun createSmallWidgetView(
    context: Context,
    widgetData: MemorialWidgetModel?,
    appWidgetId: Int,
    widgetOptions: Bundle
  ): RemoteViews {
    AppLogger.log("MemorialWidgetUpdateViewUtil", "createSmallWidgetView")
    val views: RemoteViews = try {
      if (widgetData == null) {
        AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData null")
        val placeholderViews = RemoteViews(context.packageName, R.layout.widget_error_small)
        loadPlaceholderImage(context, placeholderViews, appWidgetId, true)
        widgetOptions.putInt("id", -1)
        placeholderViews
      } else {
        AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData $widgetData")
        val layoutId = when (widgetData.style) {
          "1" -> R.layout.widget_dbj_ys1
          "2" -> R.layout.widget_dbj_ys2
          "3" -> R.layout.widget_dbj_ys3
          "4" -> R.layout.widget_dbj_ys4
          else -> R.layout.widget_dbj_ys1
        }
        val newViews = RemoteViews(context.packageName, layoutId)
        fillWidgetData(widgetData, newViews)
        // An empty backgroundImage means none was chosen, so the style's own default image address
        // is loaded instead.
        if (widgetData.backgroundImage.isEmpty()) {
          val defaultImageUrl = when (widgetData.style) {
            "1" -> "https://cdn.memorial.example/user/memorial/jnr_ys1_img.webp"
            "2" -> "https://cdn.memorial.example/user/memorial/jnr_ys2_img.webp"
            "3" -> "https://cdn.memorial.example/user/memorial/jnr_ys3_img.webp"
            "4" -> "https://cdn.memorial.example/user/memorial/jnr_ys4_img.webp"
            else -> "https://cdn.memorial.example/user/memorial/jnr_ys1_img.webp"
          }
          loadWidgetImage(context, defaultImageUrl, appWidgetId, newViews)
        } else {
          loadWidgetImage(context, widgetData.backgroundImage, appWidgetId, newViews)
        }
        widgetOptions.putInt("id", widgetData.id)
        // Maps this widget instance to the item it shows: widget 42 showing item 7 stores
        // memorial_42 = 7. SukiPrefs.readInt returns -1 for an absent key, the same sentinel the
        // options use.
        SukiPrefs.saveInt(context, "memorial_$appWidgetId", widgetData.id)
        newViews
      }
    } catch (e: Exception) {
      widgetOptions.putInt("id", -1)
      val errorViews = RemoteViews(context.packageName, R.layout.widget_error_small)
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
      errorViews
    }
    return views
  }

  /**
   * Same flow as createSmallWidgetView for the medium size: styles "5" and "6" are recognized, and
   * anything else falls back to style 5's layout and default image.
   */
  fun createMediumWidgetView(
    context: Context,
    widgetData: MemorialWidgetModel?,
    appWidgetId: Int,
    widgetOptions: Bundle
  ): RemoteViews {
    AppLogger.log("MemorialWidgetUpdateViewUtil", "createMediumWidgetView")
    val views: RemoteViews = try {
      if (widgetData == null) {
        AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData null")
        val placeholderViews = RemoteViews(context.packageName, 2131427369)
        loadPlaceholderImage(context, placeholderViews, appWidgetId, false)
        widgetOptions.putInt("id", -1)
        placeholderViews
      } else {
        AppLogger.log("MemorialWidgetUpdateViewUtil", "widgetData $widgetData")
        val layoutId = when (widgetData.style) {
          "5" -> R.layout.widget_dbj_ys5
          "6" -> R.layout.widget_dbj_ys6
          else -> R.layout.widget_dbj_ys5
        }
        val newViews = RemoteViews(context.packageName, layoutId)
        fillWidgetData(widgetData, newViews)
        if (widgetData.backgroundImage.isEmpty()) {
          val defaultImageUrl = when (widgetData.style) {
            "5" -> "https://cdn.memorial.example/user/memorial/jnr_ys5_img.webp"
            "6" -> "https://cdn.memorial.example/user/memorial/jnr_ys6_img.webp"
            else -> "https://cdn.memorial.example/user/memorial/jnr_ys5_img.webp"
          }
          loadWidgetImage(context, defaultImageUrl, appWidgetId, newViews)
        } else {
          loadWidgetImage(context, widgetData.backgroundImage, appWidgetId, newViews)
        }
        widgetOptions.putInt("id", widgetData.id)
        SukiPrefs.saveInt(context, "memorial_$appWidgetId", widgetData.id)
        newViews
      }
    } catch (e: Exception) {
      widgetOptions.putInt("id", -1)
      val errorViews = RemoteViews(context.packageName, R.layout.widget_error_small)
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
      errorViews
    }
    return views
  }

  /**
   * Fills in the text and colors. Annual items count down to the next anniversary ("还有"), while
   * other items count the days elapsed ("已经"). With isContainStart, counting starts from the
   * previous day, so the start day itself is day 1. A date of 2024-03-01 viewed on 2024-03-01
   * shows 1 instead of 今天.
   */
  fun fillWidgetData(widgetData: MemorialWidgetModel, views: RemoteViews) {
    try {
      // The note shows "每年MM/dd" for yearly items and the full "yyyy/MM/dd" date otherwise; the
      // item date is expected as "yyyy-MM-dd".
      val remarkName = if (widgetData.isYearRepet) {
        DateUtil.formatAnnualMonthDay(widgetData.date)
      } else {
        DateUtil.normalizeDate(widgetData.date)
      }
      // An unparseable date becomes an empty string here, which makes the date helpers below
      // throw. The outer catch then only logs, so the layout keeps its own text and colors.
      val targetDateString = DateUtil.normalizeDate(widgetData.date)
      // An annual 2023-05-20 viewed on 2024-05-18 gives the next anniversary 2024/05/20 and 2
      // days, shown as 还有 2. getDaysBetween returns the absolute gap, so a non-annual date in the
      // future still gives a positive count.
      val days = if (widgetData.isYearRepet) {
        DateUtil.getDaysBetween(DateUtil.getNextAnniversaryDate(targetDateString)).toString()
      } else {
        if (widgetData.isContainStart) {
          DateUtil.getDaysBetween(DateUtil.getPreviousDay(targetDateString)).toString()
        } else {
          DateUtil.getDaysBetween(targetDateString).toString()
        }
      }
      // The count is already a string, so zero is matched as "0". Start and end labels are hidden
      // only for that case and explicitly made visible otherwise.
      val daysValue = if (days == "0") {
        "今天".also {
          views.setViewVisibility(R.id.start, View.GONE)
          views.setViewVisibility(R.id.end, View.GONE)
        }
      } else {
        views.setViewVisibility(R.id.start, View.VISIBLE)
        views.setViewVisibility(R.id.end, View.VISIBLE)
        days
      }
      val startText = if (widgetData.isYearRepet) "还有" else "已经"
      views.setTextViewText(R.id.title, widgetData.title)
      views.setTextViewText(R.id.note, remarkName)
      views.setTextViewText(R.id.days, daysValue)
      views.setTextViewText(R.id.start, startText)
      // An empty fontColor, or one that fails to convert, gives all five text views the default
      // color instead.
      if (widgetData.fontColor.isNotEmpty()) {
        try {
          // fontColor holds a decimal integer, rendered as hex: "16711680" becomes "#FF0000".
          // Values above 0xFFFFFF keep their alpha byte, so 4282664004 becomes "#FF444444".
          // Non-numeric text throws and falls back to the default color.
          val color = String.format("#%06X", widgetData.fontColor.toLong())
          val parsedColor = Color.parseColor(color)
          views.setTextColor(R.id.title, parsedColor)
          views.setTextColor(R.id.note, parsedColor)
          views.setTextColor(R.id.days, parsedColor)
          views.setTextColor(R.id.start, parsedColor)
          views.setTextColor(R.id.end, parsedColor)
        } catch (e: Exception) {
          applyDefaultTextColor(views)
        }
      } else {
        applyDefaultTextColor(views)
      }
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }

  /**
   * Formats 0xFF444444 as "#FF444444", which Color.parseColor reads as opaque dark gray, and
   * applies it to the same five views that fillWidgetData colors.
   */
  fun applyDefaultTextColor(views: RemoteViews) {
    try {
      val defaultColor = String.format("#%06X", 0xFF444444L)
      val defaultColorInt = Color.parseColor(defaultColor)
      views.setTextColor(R.id.title, defaultColorInt)
      views.setTextColor(R.id.note, defaultColorInt)
      views.setTextColor(R.id.days, defaultColorInt)
      views.setTextColor(R.id.start, defaultColorInt)
      views.setTextColor(R.id.end, defaultColorInt)
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }

  /**
   * Loads the small or regular local placeholder drawable into R.id.bg with 16dp rounded corners.
   * The dp value is truncated to whole pixels, so density 2.75 gives 44.
   */
  fun loadPlaceholderImage(context: Context, views: RemoteViews, appWidgetId: Int, isSmallWidget: Boolean) {
    try {
      val appWidgetTarget = AppWidgetTarget(context, R.id.bg, views, appWidgetId)

      Glide.with(context).asBitmap()
        .load(if (isSmallWidget) R.drawable.placeholder_bg_small else R.drawable.placeholder_bg)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtil.dpToPx(16f).toInt())))
        .into(appWidgetTarget)
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }

  /**
   * Glide loads asynchronously. AppWidgetTarget sets the bitmap on R.id.bg of this same
   * RemoteViews and pushes it to appWidgetId when it arrives, so the widget can first appear
   * without its image. The try covers only exceptions thrown while starting the load, not a later
   * load failure.
   */
  fun loadWidgetImage(context: Context, imageUrl: String, appWidgetId: Int, views: RemoteViews) {
    try {
      val appWidgetTarget = AppWidgetTarget(context, R.id.bg, views, appWidgetId)

      Glide.with(context).asBitmap()
        .load(imageUrl)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(DensityUtil.dpToPx(16f).toInt())))
        .into(appWidgetTarget)
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }

  /**
   * A tap on R.id.root opens MainActivity explicitly, carrying a suki deep-link URI as data, with
   * flags that bring an existing instance to the front. Every widget uses request code 1 and an
   * identical intent, so all of them share one PendingIntent; FLAG_IMMUTABLE keeps other apps from
   * changing it.
   */
  fun bindClickIntent(updateViews: RemoteViews, context: Context) {
    try {
      val intent = Intent(Intent.ACTION_MAIN).apply {
        setPackage(context.packageName)
        component = ComponentName(context, MainActivity::class.java)
        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        data = Uri.parse("suki://appwidget?from=distance&to=/mine/small_part")
      }
      val activityPendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_IMMUTABLE, null)
      updateViews.setOnClickPendingIntent(R.id.root, activityPendingIntent)
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }

  /**
   * A null context or manager posts FAIL and stops. Otherwise SUCCESS is posted once the views are
   * handed over. This also happens when the create method fell back to the error layout, since
   * that method catches its own failures. An exception in this method itself is only logged and
   * posts no status.
   */
  fun updateSmallWidget(
    context: Context?,
    appWidgetManager: AppWidgetManager?,
    appWidgetId: Int,
    widgetData: MemorialWidgetModel?
  ) {
    try {
      if (context == null || appWidgetManager == null) {
        WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
        return
      }

      val widgetOptions = Bundle()
      val views = createSmallWidgetView(context, widgetData, appWidgetId, widgetOptions)
      bindClickIntent(views, context)
      appWidgetManager.updateAppWidgetOptions(appWidgetId, widgetOptions)
      // The views replace the widget's whole content; a Glide target still loading will push this
      // same object again once its bitmap is set.
      appWidgetManager.updateAppWidget(appWidgetId, views)

      WidgetChannel.postStatus(CreateWidgetStatus.SUCCESS)
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }

  /**
   * Medium counterpart of updateSmallWidget, with identical null handling, call order and status
   * posting.
   */
  fun updateMediumWidget(
    context: Context?,
    appWidgetManager: AppWidgetManager?,
    appWidgetId: Int,
    widgetData: MemorialWidgetModel?
  ) {
    try {
      if (context == null || appWidgetManager == null) {
        WidgetChannel.postStatus(CreateWidgetStatus.FAIL)
        return
      }

      val widgetOptions = Bundle()
      val views = createMediumWidgetView(context, widgetData, appWidgetId, widgetOptions)
      bindClickIntent(views, context)
      appWidgetManager.updateAppWidgetOptions(appWidgetId, widgetOptions)
      appWidgetManager.updateAppWidget(appWidgetId, views)

      WidgetChannel.postStatus(CreateWidgetStatus.SUCCESS)
    } catch (e: Exception) {
      AppLogger.log("MemorialWidgetUpdateViewUtil", e.message ?: e.toString())
    }
  }
}
