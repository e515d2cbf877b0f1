/*
 * Fans analytics calls out to every registered provider. The public track calls first drop blank
 * names or empty property maps. Before initialization they copy the arguments into an
 * AnalysisEvent and park it in PendingCallCache; after it they go straight to the dispatch
 * methods, which loop over the providers under a read lock. ensureInitialized acts only in the
 * main process: it launches the three providers once, sets the initialized flag and replays the
 * parked calls in the order they were queued. flush and acknowledgeIds route upload results to the
 * provider whose moduleName equals the tag.
 */
package top.brimetor.cf_base_analysis

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.tencent.mmkv.MMKV
import config.RemoteConfig
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException
import org.koin.core.context.GlobalContext
import app.mmkv.plugin.MmkvPlugin
import top.brimetor.cf_base_analysis.tech.TechSink
import top.brimetor.cf_base_deviceinfo.DeviceInfo
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock

object CFAnalysisHelper {

    /**
     * Read once, when the object is first touched, so later remote config changes do not reach
     * this value.
     */
    val biz: String = RemoteConfig.getInstance().getString("biz","unknown") ?: "unknown"

    /**
     * Re-evaluated on every read, falling back to "invalid_id" when DeviceInfo returns null.
     */
    val deviceId: String
        get() = DeviceInfo.uniqueId() ?: "invalid_id"

    /**
     * Resolved from the Koin global container on every access.
     */
    val context: Context?
        get() = GlobalContext.get().get<Context>()

    val userId: String
        get() = userInfoStore.decodeString("user_id", "") ?: ""

    /**
     * Volatile so that track calls on other threads see the switch from queuing to direct dispatch
     * without taking a lock.
     */
    @Volatile
    private var initialized = false

    val isInitialized: Boolean get() = initialized

    /**
     * Keyed by the name given to registerProvider, so registering the same name again replaces the
     * earlier provider. Guarded by lock.
     */
    private val providers = mutableMapOf<String, AnalysisProvider>()

    /**
     * Registration takes the write lock, while dispatch, flush and acknowledgeIds share the read
     * lock, so they can overlap each other but never a registration.
     */
    private val lock = ReentrantReadWriteLock()

    /**
     * Kept apart from initialized so the provider launches happen once even if several threads
     * call ensureInitialized, while every caller still sets the flag and drains.
     */
    private val initStarted = AtomicBoolean(false)

    fun registerProvider(name: String, eventConsumer: AnalysisProvider) {
        lock.writeLock().withLock { providers[name] = eventConsumer }
    }

    fun dispatchEvent(name: String, args: Map<String, Any?>?) {
        lock.read {
            for (provider in providers.values) {
                provider.trackEvent(name, args)
            }
        }
    }

    fun dispatchPendingCall(call: AnalysisEvent) {
        when (call) {
            is AnalysisEvent.Event -> dispatchEvent(call.name, call.args)
            is AnalysisEvent.Track -> dispatchUserEvent(call.userID, call.name, call.args)
            is AnalysisEvent.UserSet -> dispatchUserSet(call.userID, call.args)
            is AnalysisEvent.TrackT -> TechSink.report(call.event, call.data)
        }
    }

    fun dispatchUserEvent(userID: String, name: String, args: Map<String, Any?>?) {
        lock.read {
            for (provider in providers.values) {
                provider.trackUserEvent(userID, name, args)
            }
        }
    }

    fun dispatchUserSet(userID: String, args: Map<String, Any?>) {
        lock.read {
            for (provider in providers.values) {
                provider.trackUserProperties(userID, args)
            }
        }
    }

    /**
     * Opened lazily on first use, for example by reading userId, so creating the object does not
     * open this MMKV store.
     */
    val userInfoStore: MMKV by lazy {
        MmkvPlugin.openMmkv("__analysis_user_info")
    }

    fun ensureInitialized() {
        // In other processes nothing is launched or drained, so track calls made there keep
        // queuing in that process's cache.
        if (!isMainProcess()) {
            return
        }

        if (initStarted.compareAndSet(false, true)) {
            ShuShuEventAnalysis.Launcher.launch()
            ShuShuUserSetAnalysis.Launcher.launch()
            BrimetorAnalysis.Launcher.launch()
        }
        // The flag is set before draining, so a call arriving during the drain dispatches directly
        // and may reach providers ahead of older queued calls.
        initialized = true
        PendingCallCache.drainPendingCalls(this::dispatchPendingCall)
    }

    fun trackEvent(name: String, args: Map<String, Any?>?) {
        // Blank names are dropped silently, both before and after initialization.
        if (name.isBlank()) return
        if (!initialized) {
            // args?.toMap() stores a new map, so later changes the caller makes to its own map do
            // not alter the queued event.
            PendingCallCache.enqueue(
                AnalysisEvent.Event(
                    name = name,
                    args = args?.toMap(),
                    enqueueAtMs = System.currentTimeMillis()
                )
            )
            return
        }
        dispatchEvent(name, args)
    }

    fun trackUserEvent(userID: String, name: String, args: Map<String, Any?>?) {
        if (name.isBlank()) return
        if (!initialized) {
            PendingCallCache.enqueue(
                AnalysisEvent.Track(
                    userID = userID,
                    name = name,
                    args = args?.toMap(),
                    enqueueAtMs = System.currentTimeMillis()
                )
            )
            return
        }
        dispatchUserEvent(userID, name, args)
    }

    fun trackUserSet(userID: String, args: Map<String, Any?>) {
        // An empty property map is ignored, whether or not initialization has happened.
        if (args.isEmpty()) return
        if (!initialized) {
            PendingCallCache.enqueue(
                AnalysisEvent.UserSet(
                    userID = userID,
                    args = args.toMap(),
                    enqueueAtMs = System.currentTimeMillis()
                )
            )
            return
        }
        dispatchUserSet(userID, args)
    }

    fun setUserId(userId: String) {
    }

    fun attachChannel(channel: MethodChannel?) {
    }

    /**
     * Forwards an upload failure to onUploadFailed on each provider whose moduleName equals tag,
     * for example "BrimetorAnalysis".
     */
    fun flush(tag: String) {
        lock.read {
            for (provider in providers.values) {
                if (provider.moduleName == tag) {
                    provider.onUploadFailed()
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun acknowledgeIds(ids: List<String>, tag: String) {
        lock.read {
            for (provider in providers.values) {
                if (provider.moduleName == tag) {
                    provider.onUploadSuccess(ids)
                }
            }
        }
    }

    fun isMainProcess(): Boolean {
        val pid = Process.myPid()

        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = am.runningAppProcesses // 获取全部进程
        if (runningAppProcesses != null) {
            val size = runningAppProcesses.size
            // Finds the entry for the current pid, then requires its process name to equal the
            // package name; secondary processes usually carry a ":suffix" and fail this test.
            for (i in 0 until size) {
                val appPid = runningAppProcesses[i].pid
                if (appPid == pid) {
                    if (runningAppProcesses[i].processName == context?.packageName) {
                        return true
                    }
                }
            }
        }
        // Also reached when the system returns no process list.
        return false
    }

}
