/*
 * Keeps a list of live activities and writes the whole list to the AppLifecycle log tag on every
 * activity lifecycle callback. Creation appends and destruction removes, while the started,
 * resumed, paused, stopped and state-saving callbacks only log the current list. Each log entry is
 * labeled with the callback name and the activity's class name and identity hash.
 */
package app.lifecycle

import android.app.Activity
import android.os.Bundle
import java.util.LinkedList
import logging.LogHub

class ActivityStackLogger : BaseLifecycleCallbacks() {
    /**
     * Kept in creation order; entries leave only in onActivityDestroyed, so the list holds a
     * reference to each activity until it is destroyed.
     */
    private val activityStack = LinkedList<Activity>()

    /**
     * The identity hash tells apart two instances of the same class, such as two MainActivity
     * screens open at once.
     */
    private fun describeActivity(activity: Activity): String =
        "${activity::class.java.simpleName}:${System.identityHashCode(activity)}"

    private fun logActivityStack(trigger: String) {
        val logContent = buildString {
            appendLine("==============================================")
            appendLine("Activity Stack ($trigger) ")
            activityStack.forEach { activity ->
                appendLine("${activity::class.java.simpleName} [${System.identityHashCode(activity)}]")
            }
            appendLine("Total: ${activityStack.size} activities ")
        }
        LogHub.logger.tagged("AppLifecycle").log(logContent)
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.add(activity)
        logActivityStack("onActivityCreated: ${describeActivity(activity)}")
    }


    override fun onActivityDestroyed(activity: Activity) {
        // Removes the first entry equal to the activity; if it was never added, the list stays
        // unchanged and is still logged.
        activityStack.remove(activity)
        logActivityStack("onActivityDestroyed: ${describeActivity(activity)}")
    }

    override fun onActivityPaused(activity: Activity) {
        logActivityStack("onActivityPaused: ${describeActivity(activity)}")
    }

    override fun onActivityResumed(activity: Activity) {
        logActivityStack("onActivityResumed: ${describeActivity(activity)}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logActivityStack("onActivitySaveInstanceState: ${describeActivity(activity)}")
    }

    override fun onActivityStarted(activity: Activity) {
        logActivityStack("onActivityStarted: ${describeActivity(activity)}")
    }

    override fun onActivityStopped(activity: Activity) {
        logActivityStack("onActivityStopped: ${describeActivity(activity)}")
    }

}
