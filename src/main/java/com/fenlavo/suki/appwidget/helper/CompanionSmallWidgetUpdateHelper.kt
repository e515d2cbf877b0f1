/*
 * Renders the small companion widget. updateWidget builds a RemoteViews, attaches the launch
 * intent, pushes it through AppWidgetManager and only logs failures. buildViews works out a
 * CompanionState from the model at the current time and picks one config for that state. It then
 * loads the config's background and shows at most one of three text containers: short day count,
 * long day count, or content only. The config choice is kept per widget and status under two
 * SukiPrefs integer keys, so later refreshes reuse the same random pick until the status changes.
 */
package com.fenlavo.suki.appwidget.helper

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import app.log.AppLogger
import app.memorial.DensityUtil
import app.memorial.SukiPrefs
import com.fenlavo.suki.MainActivity
import com.fenlavo.suki.R
import com.fenlavo.suki.appwidget.model.CompanionConfigModel
import com.fenlavo.suki.appwidget.model.CompanionState
import com.fenlavo.suki.appwidget.model.CompanionWidgetModel

object CompanionSmallWidgetUpdateHelper {

    private const val LOG_TAG = "CompanionSmallWidgetUpdateHelper"

    /**
     * buildViews already turns its own errors into default views. This catch covers intent setup
     * and the manager call, where a failure is only logged and no update is sent.
     */
    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        isSmall: Boolean,
        widgetData: CompanionWidgetModel?
    ) {
        try {
            val views = buildViews(context, widgetData, appWidgetId)
            setClickIntent(views, context)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
        }
    }

    private fun buildViews(
        context: Context,
        widgetData: CompanionWidgetModel?,
        appWidgetId: Int
    ): RemoteViews {
        // With no model there is no state or config to choose, so the shared default views are
        // returned before anything else runs.
        if (widgetData == null) {
            AppLogger.log(LOG_TAG, "widgetData null")
            return BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
        }
        return try {
            val now = System.currentTimeMillis()
            // resolveState is reached through the CompanionWidgetModel companion scope. It is
            // given the same timestamp that is logged below, so the logged state matches the one
            // rendered.
            val companionState = with(CompanionWidgetModel) { widgetData.resolveState(now) }
            val config = selectConfig(context, appWidgetId, widgetData, companionState)
            // The same layout is used for every state; only container visibility and text differ.
            val layoutId = R.layout.companion_small_widget_style_1
            AppLogger.log(
                LOG_TAG,
                "render appWidgetId=$appWidgetId state=$companionState status=${companionState.statusCode()} " +
                    "configId=${config?.id} days=${widgetData.companionContinuousDays} " +
                    "lastCompanionTimestamp=${widgetData.lastCompanionTimestamp} now=$now layoutResId=$layoutId"
            )
            val views = RemoteViews(context.packageName, layoutId)

            // A blank or missing image URL gets the stock rounded background and a false result.
            // In that case no text container is shown at all.
            val loaded = loadBackground(context, views, appWidgetId, config?.imageUrl.orEmpty())
            if (!loaded) {
                hideAllContainers(views)
                return views
            }

            // All three containers are hidden first so that exactly one is made visible below,
            // whatever the layout's defaults are.
            views.setViewVisibility(R.id.companion_days_container, View.GONE)
            views.setViewVisibility(R.id.companion_long_days_container, View.GONE)
            views.setViewVisibility(R.id.companion_empty_container, View.GONE)

            val days = widgetData.companionContinuousDays
            // Counts above 999 move to the long container, so 999 shows in the short one and 1000
            // in the long one. Accompanied with zero days, and every other state, falls through to
            // the content-only container.
            when {
                companionState == CompanionState.ACCOMPANIED && days > 0 -> {
                    if (days > 999) {
                        views.setViewVisibility(R.id.companion_long_days_container, View.VISIBLE)
                        bindLongDays(views, days, config)
                    } else {
                        views.setViewVisibility(R.id.companion_days_container, View.VISIBLE)
                        bindShortDays(views, days, config)
                    }
                }
                else -> {
                    views.setViewVisibility(R.id.companion_empty_container, View.VISIBLE)
                    bindContent(context, views, config)
                }
            }
            views
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
            BaseWidgetViewHelper.createDefaultViews(context, appWidgetId, true)
        }
    }

    /**
     * Shows the config image at 155dp square with 16 corner radius, or the stock background. The
     * result reflects only whether a URL was given, not whether the image actually loaded.
     */
    private fun loadBackground(
        context: Context,
        views: RemoteViews,
        appWidgetId: Int,
        imageUrl: String
    ): Boolean {
        return if (imageUrl.isNotBlank()) {
            val px = DensityUtil.dpToPx(155f).toInt()
            BaseWidgetViewHelper.loadImageIntoWidget(
                context,
                imageUrl,
                appWidgetId,
                R.id.companion_background_iv,
                views,
                corners = 16f,
                widthHeight = px to px
            )
            true
        } else {
            BaseWidgetViewHelper.loadRoundedBackground(
                context,
                views,
                appWidgetId,
                R.id.companion_background_iv,
                R.drawable.xzj_pb_egg_s2
            )
            false
        }
    }

    private fun hideAllContainers(views: RemoteViews) {
        views.setViewVisibility(R.id.companion_days_container, View.GONE)
        views.setViewVisibility(R.id.companion_long_days_container, View.GONE)
        views.setViewVisibility(R.id.companion_empty_container, View.GONE)
    }

    /**
     * The title prefix and suffix share titleColor. Each color falls back to its own fixed default
     * when the config is null or the value cannot be parsed.
     */
    private fun bindShortDays(views: RemoteViews, days: Int, config: CompanionConfigModel?) {
        views.setTextViewText(R.id.companion_days_tv, days.toString())
        views.setTextViewText(R.id.companion_dialog_tv, config?.content.orEmpty())
        views.setTextColor(
            R.id.companion_title_prefix_tv,
            parseColor(config?.titleColor, 0xFFEDEDED.toInt())
        )
        views.setTextColor(
            R.id.companion_title_suffix_tv,
            parseColor(config?.titleColor, 0xFFEDEDED.toInt())
        )
        views.setTextColor(R.id.companion_days_tv, parseColor(config?.digitColor, Color.WHITE))
        views.setTextColor(
            R.id.companion_dialog_tv,
            parseColor(config?.contentColor, 0xFFD8D8D8.toInt())
        )
    }

    /**
     * Does the same as bindShortDays, but against the long-count view ids.
     */
    private fun bindLongDays(views: RemoteViews, days: Int, config: CompanionConfigModel?) {
        views.setTextViewText(R.id.companion_long_days_tv, days.toString())
        views.setTextViewText(R.id.companion_long_dialog_tv, config?.content.orEmpty())
        val titleColor = parseColor(config?.titleColor, 0xFFEDEDED.toInt())
        views.setTextColor(R.id.companion_long_title_prefix_tv, titleColor)
        views.setTextColor(R.id.companion_long_title_suffix_tv, titleColor)
        views.setTextColor(R.id.companion_long_days_tv, parseColor(config?.digitColor, Color.WHITE))
        views.setTextColor(
            R.id.companion_long_dialog_tv,
            parseColor(config?.contentColor, 0xFFD8D8D8.toInt())
        )
    }

    /**
     * Uses the single-line text view when the content fits in one measured line and the two-line
     * view otherwise. The view that is not used is hidden so that only one shows.
     */
    private fun bindContent(context: Context, views: RemoteViews, config: CompanionConfigModel?) {
        val content = config?.content.orEmpty()
        val lineCount = countLines(context, content)
        val singleLine = lineCount <= 1
        val textViewId = if (singleLine) R.id.companion_content_single_tv else R.id.companion_content_double_tv
        val hiddenViewId = if (singleLine) R.id.companion_content_double_tv else R.id.companion_content_single_tv
        views.setTextViewText(textViewId, content)
        views.setTextColor(textViewId, parseColor(config?.contentColor, 0xFF444444.toInt()))
        views.setViewVisibility(textViewId, View.VISIBLE)
        views.setViewVisibility(hiddenViewId, View.GONE)
    }

    // Measures how many lines the content takes at 13sp within a 100dp width.
    private fun countLines(context: Context, content: String): Int {
        // Empty content counts as one line, so it goes to the single-line view without measuring.
        if (content.isEmpty()) return 1
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // The width is computed in pixels from the density; at density 3.0 this gives 300px.
        val width = (100.0f * displayMetrics.density).toInt()
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            13f,
            displayMetrics
        )
        // Simple breaking, no hyphenation and no extra padding keep the count predictable. For
        // example, text that wraps once at this width returns 2 and selects the two-line view.
        return StaticLayout.Builder
            .obtain(content, 0, content.length, textPaint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setIncludePad(false)
            .setLineSpacing(0f, 1f)
            .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE)
            .build()
            .lineCount
    }

    /**
     * Returns null only when the model has no configs at all. Otherwise it returns either the
     * stored pick for this widget and status or a fresh random pick, which it then stores.
     */
    private fun selectConfig(
        context: Context,
        appWidgetId: Int,
        widgetData: CompanionWidgetModel,
        companionState: CompanionState
    ): CompanionConfigModel? {
        val status = companionState.statusCode()
        // Falls back to all distinct configs when none match the current status.
        val candidates = widgetData.configs
            .asSequence()
            .filter { it.matchesState(status) }
            .distinctBy { it.configIdOf() }
            .toList()
            .ifEmpty {
                widgetData.configs
                    .asSequence()
                    .distinctBy { it.configIdOf() }
                    .toList()
            }
        // Both lists are empty only when configs itself is empty; the binders then use their
        // fallback colors and empty text.
        if (candidates.isEmpty()) return null

        // The state key holds the last status seen for this widget. The id key holds the chosen
        // config id per widget and status.
        val stateKey = stateKey(appWidgetId)
            val idKey = configIdKey(appWidgetId, status)
        val cachedState = SukiPrefs.readInt(context, stateKey)
            val cachedId = SukiPrefs.readInt(context, idKey)
        // Reuses the stored config while the widget stays in the same status.
        val cached = if (cachedState == status) {
            // A stored id that no longer appears among the candidates gives null, which forces a
            // new random pick.
            candidates.firstOrNull { it.configIdOf() == cachedId }
        } else {
            null
        }
        if (cached != null) {
            AppLogger.log(
                LOG_TAG,
                "config appWidgetId=$appWidgetId state=$companionState status=$status " +
                    "configId=${cached.configIdOf()} source=cache"
            )
            return cached
        }

        // Example: the status goes from 2 to 3. The state key becomes 3, and a later return to 2
        // sees a stored state of 3, so it picks at random again even though an id for status 2 is
        // still stored.
        val selected = candidates.random()
        SukiPrefs.saveInt(context, stateKey, status)
        SukiPrefs.saveInt(context, idKey, selected.configIdOf())
        AppLogger.log(
            LOG_TAG,
            "config appWidgetId=$appWidgetId state=$companionState status=$status " +
                "configId=${selected.configIdOf()} source=random candidates=${candidates.map { it.configIdOf() }}"
        )
        return selected
    }

    /**
     * A config qualifies when its own status field equals the code from statusCode.
     */
    private fun CompanionConfigModel.matchesState(status: Int): Boolean = this.status == status

    private fun CompanionConfigModel.configIdOf(): Int = id

    /**
     * These codes are compared with config status values and written into prefs, so changing them
     * changes which configs match and invalidates stored picks.
     */
    private fun CompanionState.statusCode(): Int = when (this) {
        CompanionState.DEFAULT -> 1
        CompanionState.ACCOMPANIED -> 2
        CompanionState.LIGHT -> 3
        CompanionState.MODERATE -> 4
        CompanionState.CHURNED -> 5
    }

    // Accepts "#RRGGBB"-style values as well as plain or "0x"-prefixed hex numbers.
    private fun parseColor(value: String?, fallback: Int): Int {
        val color = value?.trim().orEmpty()
        if (color.isEmpty()) return fallback
        // Color.parseColor errors and bad hex digits are caught, and the fallback is returned. The
        // hex forms use the digits as the full ARGB value, so "0xFF112233" keeps its alpha byte.
        return runCatching {
            when {
                color.startsWith("#") -> Color.parseColor(color)
                color.startsWith("0x", true) -> color.substring(2).toLong(16).toInt()
                else -> color.toLong(16).toInt()
            }
        }.getOrDefault(fallback)
    }

    /**
     * Opens MainActivity. A failure here is logged and the widget is still updated, just without a
     * click action.
     */
    private fun setClickIntent(views: RemoteViews, context: Context) {
        try {
            views.setOnClickPendingIntent(
                R.id.rootView,
                PendingIntent.getActivity(
                    context,
                    1,
                    Intent(Intent.ACTION_MAIN).apply {
                        setPackage(context.packageName)
                        component = ComponentName(context, MainActivity::class.java)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT or
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        // The three widget helpers use request code 1 and the same component, so
                        // the data URI is what keeps their PendingIntents distinct rather than
                        // shared.
                        data =
                            Uri.parse("suki://appwidget?from=distance&to=/home&widget=companion_small&event=widget_click")
                    },
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
        } catch (e: Exception) {
            AppLogger.log(LOG_TAG, e.message ?: e.toString())
        }
    }

    /**
     * Keys include the widget id so that several placed widgets keep separate picks.
     */
    private fun stateKey(appWidgetId: Int) = "companion_config_state_$appWidgetId"
    private fun configIdKey(appWidgetId: Int, status: Int) = "companion_config_id_${appWidgetId}_$status"
}
