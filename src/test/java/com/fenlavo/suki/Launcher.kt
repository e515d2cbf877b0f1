package com.fenlavo.suki

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.google.common.util.concurrent.MoreExecutors
import java.io.File
import kotlin.math.abs
import java.util.concurrent.ExecutorService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * The phone's launcher and widget host, for the console and the tests: it knows the app's widget providers (from
 * the manifest), adds a widget as the user does from the widget picker, and hands each newly bound widget its
 * first APPWIDGET_UPDATE as the system does; Robolectric's pin request binds the id and sends the app's callback,
 * but no update.
 */
object Launcher {
    /**
     * The XML namespace of android: attributes, used to read initialLayout.
     */
    private const val ANDROID = "http://schemas.android.com/apk/res/android"
    private val context get() = RuntimeEnvironment.getApplication()
    val manager: AppWidgetManager get() = AppWidgetManager.getInstance(context)

    /** The widget providers the manifest declares, with their initial layout from their widget info. */
    fun providers(): List<AppWidgetProviderInfo> =
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_RECEIVERS or PackageManager.GET_META_DATA)
            .receivers.orEmpty().mapNotNull { receiver ->
                val xml = receiver.metaData?.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) ?: return@mapNotNull null
                val parser = context.resources.getXml(xml)
                // Moves to the first start tag, which is the provider element whose attributes are
                // read.
                while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) continue
                AppWidgetProviderInfo().apply {
                    provider = ComponentName(context, receiver.name)
                    initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0)
                }
            }

    /**
     * Installs the app's providers, so that a bound id gets its info, and accepts pin requests. Glide's loads run in
     * line: the stand-in answers faster than a phone decodes, and a late image would bring back a view drawn before.
     * For the same reason an image once loaded stays in Glide's memory cache, which a garbage collection would empty at random.
     */
    fun install() {
        // A GlideExecutor built by reflection around a direct executor service, so that source and
        // disk-cache tasks run on the calling thread.
        val inline = ReflectionHelpers.callConstructor(GlideExecutor::class.java,
            ReflectionHelpers.ClassParameter.from(ExecutorService::class.java, MoreExecutors.newDirectExecutorService()))
        // Removes any existing Glide before init sets up the inline executors.
        Glide.tearDown()
        Glide.init(context, GlideBuilder().setSourceExecutor(inline).setDiskCacheExecutor(inline)
            .setIsActiveResourceRetentionAllowed(true).setMemoryCache(LruResourceCache(64L shl 20)))
        providers().forEach { shadowOf(manager).addInstalledProvider(it) }
        shadowOf(manager).setRequestPinAppWidgetSupported(true)
    }

    /** Every placed widget. */
    fun ids(): List<Int> = providers().flatMap { manager.getAppWidgetIds(it.provider).asList() }

    /** Adds a widget of the provider with that simple class name: a new id, bound, and its first update. */
    fun add(provider: String): Int {
        // Matching on ".Name" keeps "Clock" from matching "BigClock". first() throws when no
        // provider matches.
        val info = providers().first { it.provider.className.endsWith(".$provider") }
        val shadow = shadowOf(manager)
        // Reads and advances the shadow's counter, so a later pin request cannot be given the same
        // id.
        val id = ReflectionHelpers.getField<Int>(shadow, "nextWidgetId")
        ReflectionHelpers.setField(shadow, "nextWidgetId", id + 1)
        manager.bindAppWidgetIdIfAllowed(id, info.provider)
        send(id, AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        return id
    }

    /**
     * Calls the platform as Dart does; each widget the call bound (an accepted pin) gets its first update before the
     * looper runs once and delivers the pin callback, as on a phone. The reply is awaited by the caller.
     */
    fun call(app: StartedApp, channel: String, method: String, args: Any?): StartedApp.Reply? {
        // Ids that appear during the call were bound by a pin. Their update is sent before the
        // looper idles, so it comes before the pin callback.
        val before = ids()
        val reply = StartedApp.Reply()
        // callPlatform returns false when no handler is on the channel, and the caller reads null
        // as "no handler".
        if (!app.messenger.callPlatform(channel, method, args, reply)) return null
        (ids() - before.toSet()).forEach { send(it, AppWidgetManager.ACTION_APPWIDGET_UPDATE) }
        ShadowLooper.idleMainLooper()
        return reply
    }

    /** Hands the widget's provider [action] for that id (a new receiver instance, as for each broadcast on a phone). */
    fun send(id: Int, action: String) {
        // Needs install(); otherwise the bound id has no info and this line fails.
        val component = manager.getAppWidgetInfo(id).provider
        // A fresh provider instance for each broadcast, which needs a no-argument constructor.
        val provider = Class.forName(component.className).getDeclaredConstructor().newInstance() as AppWidgetProvider
        provider.onReceive(context, Intent(action).setComponent(component)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
    }

    /** The alarm clock: fires the scheduled alarms whose intent has [action] (a one-shot one is then gone); returns what they carried. */
    fun fireAlarms(action: String): List<Intent> {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // Alarms are matched by the action of the intent they carry. The intent is copied before
        // firing, since a one-shot alarm is then removed.
        return alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == action }.map {
            Intent(shadowOf(it.operation).savedIntent).also { _ -> alarms.fireAlarm(it) }
        }.also { ShadowLooper.idleMainLooper() }
    }

    /** The widget's views as the home screen shows them; null while nothing is drawn. */
    fun view(id: Int): View? = widget(id)?.let { ReflectionHelpers.getField<View>(it, "view") }

    /** The name of the layout the widget shows. */
    fun layout(id: Int): String? =
        widget(id)?.let { ReflectionHelpers.getField<Int>(it, "layoutId") }?.takeIf { it != 0 }?.let { context.resources.getResourceEntryName(it) }

    /**
     * The shadow's private map from widget id to its record. The record's fields view and layoutId
     * are read above.
     */
    private fun widget(id: Int) = ReflectionHelpers.getField<Map<Int, Any>>(shadowOf(manager), "widgetInfos")[id]

    /**
     * What an image view shows: `@name` for one of the app's drawables (known by its colour, since Glide hands
     * bitmaps over, its decoder off by a shade), else the image's size and centre colour; null when empty.
     */
    fun image(view: ImageView): String? {
        // A drawable that is not a bitmap is described by its intrinsic size; no drawable gives
        // null.
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap ?: return view.drawable?.let { "image ${it.intrinsicWidth}x${it.intrinsicHeight}" }
        val colour = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        // Each of the four 8-bit channels (shifts 0, 8, 16 and 24) may differ by at most 2. So
        // 0xFF102030 matches 0xFF112131.
        val near = drawables.entries.firstOrNull { (c, _) -> (0..24 step 8).all { abs((c shr it and 255) - (colour shr it and 255)) <= 2 } }
        // With no match, the text looks like "image 48x48 #ff102030".
        return near?.let { "@${it.value}" } ?: "image ${bitmap.width}x${bitmap.height} #%08x".format(colour)
    }

    private val drawables by lazy {
        // Lists src/main/res/drawable relative to the working directory. The name is cut at the
        // first dot, so "bg.xml" gives "bg".
        File("src/main/res/drawable").list().orEmpty().associate {
            val name = it.substringBefore('.')
            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable::class.java.getField(name).getInt(null))
            // The map is keyed by centre colour, so if two drawables share a colour, the later one
            // replaces the earlier.
            bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) to name
        }
    }
}
