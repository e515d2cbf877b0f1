/*
 * Keeps process-wide weak references to the current Activity and a FrameLayoutPlatformView, and
 * derives a Context, a screen size and main-thread dispatch from them. All state lives in the
 * companion object, so every caller shares one activity slot and one content slot. Getters return
 * null until a setter has run, and they can also return null after the referent has been
 * garbage-collected. getContext and getScreenSize both read from getActivity, and getContext falls
 * back to a reflective application lookup when no activity is available.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowMetrics
import java.lang.ref.WeakReference
import platform.view.FrameLayoutPlatformView

class ActivityTracker {

    companion object {
        /**
         * Null until setActivity or setActivityRef runs; even when set, the Activity inside may
         * already have been collected.
         */
        private var activityRef: WeakReference<Activity>? = null

        private var contentRef: WeakReference<FrameLayoutPlatformView>? = null

        fun getActivityRef(): WeakReference<Activity>? {
            return activityRef
        }

        fun getContentRef(): WeakReference<FrameLayoutPlatformView>? {
            return contentRef
        }

        fun setActivityRef(reference: WeakReference<Activity>?) {
            activityRef = reference
        }

        fun setContentRef(reference: WeakReference<FrameLayoutPlatformView>?) {
            contentRef = reference
        }

        fun getContext(): Context? {
            // Prefers the held activity's application context; a missing or collected activity
            // falls through to getCurrentApplication, and any throwable yields null.
            return try {
                val activity = getActivity()
                val applicationContext = activity?.applicationContext
                if (applicationContext == null) {
                    getCurrentApplication()
                } else {
                    applicationContext
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        fun getScreenSize(): Point {
            // Stays (0, 0) when no activity is held, so callers get a zero size rather than null.
            var screenSize = Point()
            val activity = getActivity()
            if (activity != null) {
                // API 30 and later read the window's current bounds; older versions fill the point
                // from the display's real size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val metrics: WindowMetrics = activity.windowManager.currentWindowMetrics
                    screenSize.x = metrics.bounds.width()
                    screenSize.y = metrics.bounds.height()
                } else {
                    activity.windowManager.defaultDisplay.getRealSize(screenSize)
                }
            }
            return screenSize
        }

        // Looks up the running Application through the hidden ActivityThread API.
        fun getCurrentApplication(): Context? {
            return try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val method = activityThreadClass.getMethod("currentApplication")
                // currentApplication is static, so it is invoked with a null receiver; the as?
                // cast turns a non-Context result into null.
                val application = method.invoke(null)
                application as? Context
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        fun runOnMainThread(runnable: Runnable) {
            try {
                // On the main thread the runnable completes before this returns; from any other
                // thread it is only queued, so callers cannot rely on it having run.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    runnable.run()
                } else {
                    Handler(Looper.getMainLooper()).post(runnable)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun getActivity(): Activity? {
            return activityRef?.get()
        }

        fun setActivity(activity: Activity?) {
            // A null argument clears the slot instead of wrapping null, so getActivity returns
            // null in both cases.
            activityRef = if (activity == null) null else WeakReference(activity)
        }

        fun setContent(content: FrameLayoutPlatformView?) {
            contentRef = if (content == null) null else WeakReference(content)
        }

        fun getContent(): FrameLayoutPlatformView? {
            return contentRef?.get()
        }
    }
}
