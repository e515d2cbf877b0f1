/*
 * Tracks whether the app as a whole is in the foreground by counting started activities. Each
 * foreground or background change goes to every registered Flutter MethodChannel as a
 * "lifecycle_detector" call with a paused flag. All state lives in the companion, so every
 * instance shares it, and attachToApplication registers the single companion instance only once. A
 * change that arrives while no channel is registered is held in pendingPaused and sent when
 * notifyActivityAttached is called with a registered channel. The reply to each call is only
 * logged.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import io.flutter.plugin.common.MethodChannel
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import logging.LogHub

class AppLifecycleMonitor : BaseLifecycleCallbacks() {
    companion object {
        /**
         * Counts activities started and not yet stopped; stops go through decrementClamped, so the
         * count never drops below zero.
         */
        private val startedCounter = AtomicInteger(0)
        private val isForeground = AtomicBoolean(false)

        /**
         * For example, 2 becomes 1, while 0 stays 0.
         */
        private fun decrementClamped(current: Int): Int = if (current > 0) current - 1 else 0

        val instance = AppLifecycleMonitor()
        /**
         * Identity hashes, as decimal strings, of activities started since the last move to
         * background; a stop is counted only if its hash is found here.
         */
        private val activeHashes = mutableSetOf<String>()
        private val initialized = AtomicBoolean(false)

        // ---- activity 监听 ----
        @Synchronized
        fun attachToApplication(app: Application): AppLifecycleMonitor {
            // compareAndSet makes any later call return the same instance without registering it
            // again.
            if (initialized.compareAndSet(false, true)) {
                app.registerActivityLifecycleCallbacks(instance)
            }
            return instance
        }

        // ---- 生命周期分发（走“当前 FlutterEngine 的 MethodChannel”） ----
        // 没有可用通道时暂存的待分发状态
        @Volatile
        private var pendingPaused: Boolean? = null


        /**
         * An insertion-ordered set, so dispatch visits channels in the order they were added, and
         * adding a channel twice has no effect.
         */
        private val engineChannels = Collections.newSetFromMap(
            LinkedHashMap<MethodChannel, Boolean>()
        )

        @Synchronized
        fun addEngineChannel(channel: MethodChannel) {
            engineChannels.add(channel)
        }

        @Synchronized
        fun removeEngineChannel(channel: MethodChannel) {
            engineChannels.remove(channel)
        }


        /**
         * Tags each reply with the channel's identity hash, so replies from different engines can
         * be told apart in the log.
         */
        private class DispatchResultCallback(private val channelHash: Int) : MethodChannel.Result {
            override fun success(result: Any?) {
                LogHub.logger.tagged("CFAppLifeAnalysis")
                    .log("dispatchLifecycle --> 回调成功 ===${channelHash}===")
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                LogHub.logger.tagged("CFAppLifeAnalysis").log(
                    "dispatchLifecycle --> 回调失败:${errorCode}-${errorMessage} ===${channelHash}===",
                )
            }

            override fun notImplemented() {
                LogHub.logger.tagged("CFAppLifeAnalysis").log("dispatchLifecycle --> lifecycle_detector 未实现 ==${channelHash}===")
            }
        }

        @Synchronized
        private fun dispatchLifecycle(paused: Boolean) {
            if (engineChannels.isEmpty()) {
                LogHub.logger.tagged("CFAppLifeAnalysis").log("异常情况, 生命周期回调先过来了。但是没有任何一个 engine ready!!!")
                pendingPaused = paused
                return
            }
            engineChannels.forEach { channel ->
                val channelHash = System.identityHashCode(channel)
                LogHub.logger.tagged("CFAppLifeAnalysis")
                    .log("dispatchLifecycle --> channel is: ${channelHash}，" + " paused=" + paused)
                // invokeMethod returns at once, and the reply arrives later through the callback;
                // nothing here waits for it.
                channel.invokeMethod("lifecycle_detector", paused, DispatchResultCallback(channelHash))
            }
        }


        // ---- 互动点：在 engine attach 后冲洗等待事件 ----
        @Synchronized
        fun notifyActivityAttached(channel: MethodChannel) {
            // A channel that was not added through addEngineChannel leaves any pending change in
            // place for a later call.
            if (!engineChannels.contains(channel)) {
                LogHub.logger.tagged("CFAppLifeAnalysis")
                    .log("不可能的逻辑，onAttachedToEngine 回调晚于 onAttachedToActivity 发生！！！")
            } else {
                // The field is cleared before dispatch. Dispatch would store it again only if no
                // channel existed, and that cannot happen here because this channel is registered.
                pendingPaused?.let {
                    pendingPaused = null
                    dispatchLifecycle(it)
                }
            }
        }
    }

    internal fun enterForeground() {
        LogHub.logger.tagged("CFAppLifeAnalysis").log("触发进入前台")
        isForeground.set(true)
        // Records the start point from which ForegroundTimer measures foreground time.
        ForegroundTimer.instance.markForegroundStart()
        // 分发到当前通道
        dispatchLifecycle(paused = false)
    }

    internal fun enterBackground() {
        LogHub.logger.tagged("CFAppLifeAnalysis").log("触发进入后台")
        isForeground.set(false)
        // 分发到当前通道
        dispatchLifecycle(paused = true)

        // Forgets every tracked activity, so a stop that arrives later for an activity started
        // before this point is ignored and cannot lower the count.
        activeHashes.clear()

    }

    internal fun handleActivityStarted(activity: Activity) {
        startedCounter.incrementAndGet()
        val activityClassName = activity::class.java.simpleName
        LogHub.logger.tagged("CFAppLifeAnalysis")
            .log("appForeground --> 当前 activity: $activityClassName, startedCounter=${startedCounter}, isForeground=${isForeground.get()}")
        activeHashes.add("${System.identityHashCode(activity)}")

        // Only the change from 0 to 1 moves the app to the foreground; a second activity starting
        // while the first is still started (count 2) changes nothing.
        if (startedCounter.get() == 1 && !isForeground.get()) {
            enterForeground()
        }
    }

    internal fun handleActivityStopped(activityId: String) {
        // A stop for an activity that was not seen starting, or that has already stopped, is
        // ignored here.
        if (!activeHashes.contains(activityId)) {
            LogHub.logger.tagged("CFAppLifeAnalysis")
                .log("非法的 activity 触发进后台 --> hash=$activityId")
            return
        }
        startedCounter.updateAndGet { decrementClamped(it) }
        activeHashes.remove(activityId)

        LogHub.logger.tagged("CFAppLifeAnalysis")
            .log("appBackground --> startedCounter=${startedCounter}, isForeground的值=${isForeground.get()}")
        // For example, the last started activity stopping takes the count from 1 to 0 and moves
        // the app to the background.
        if (startedCounter.get() == 0 && isForeground.get()) {
            enterBackground()
        }
    }

    override fun onActivityStarted(activity: Activity) = handleActivityStarted(activity)

    /**
     * The identity hash string matches the key that handleActivityStarted stored.
     */
    override fun onActivityStopped(activity: Activity) =
        handleActivityStopped("${System.identityHashCode(activity)}")


}
