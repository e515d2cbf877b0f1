/*
 * Detects new screenshots by watching the MediaStore image tables and reporting the newest image
 * path to a listener. startObserving registers a ContentObserver on both the internal and the
 * external image URI. Each change runs queryLatestImage, which checks read permission, fetches the
 * single most recently added image and decides whether it counts as a screenshot. An accepted path
 * goes into lastPath, and a delayed runnable on the main looper hands it to notifyListener, which
 * drops repeats. When permission is missing, the URI is parked in pendingUri until the host calls
 * retryPendingQuery.
 */
package screenshot

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class ScreenshotObserver(private val context: Context) {

    /**
     * Kept so that stopObserving unregisters the same instances that were registered.
     */
    private var internalObserver: ImageObserver? = null
    private var externalObserver: ImageObserver? = null
    private val resolver: ContentResolver = context.applicationContext.contentResolver
    /**
     * Guards start and stop, so a second call of either does nothing.
     */
    private val started = AtomicBoolean(false)
    /**
     * Main-looper handler: notifyListener runs on the main thread whichever thread
     * queryLatestImage ran on.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var listener: ScreenshotListener? = null
    @Volatile
    private var pendingUri: Uri? = null
    private var permissionListener: PermissionListener? = null
    @Volatile
    private var lastPath: String? = null
    /**
     * Last path handed to the listener, so the same path is not reported twice in a row.
     */
    private var lastNotifiedPath: String? = null
    /**
     * One shared instance, so removeCallbacks can cancel an earlier post before a new one is made,
     * giving a 500 ms debounce.
     */
    private val notifyRunnable = Runnable { notifyListener() }

    /**
     * Each instance remembers which table it watches, because onChange(Boolean) carries no URI;
     * changes are ignored while no screenshot listener is set.
     */
    private inner class ImageObserver(private val uri: Uri, handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            if (listener != null) {
                queryLatestImage(uri)
            }
        }
    }

    fun startObserving() {
        if (started.get()) return
        started.set(true)
        // A null handler makes the system deliver onChange on a binder thread, so the query runs
        // off the main thread.
        internalObserver = ImageObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null)
        externalObserver = ImageObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        // notifyForDescendants is true, so changes to individual image rows under the table URI
        // also trigger onChange.
        resolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver!!)
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver!!)
    }

    fun stopObserving() {
        if (!started.get()) return
        // The observers are not cleared; the next startObserving replaces them with fresh
        // instances.
        started.set(false)
        internalObserver?.let { resolver.unregisterContentObserver(it) }
        externalObserver?.let { resolver.unregisterContentObserver(it) }
    }

    fun setScreenShotListener(listener: ScreenshotListener) {
        this.listener = listener
    }

    fun setPermissionListener(listener: PermissionListener) {
        this.permissionListener = listener
    }

    fun queryLatestImage(contentUri: Uri) {
        // Android 13 (TIRAMISU) and later gate image reads on READ_MEDIA_IMAGES, and older
        // versions gate them on READ_EXTERNAL_STORAGE.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            android.Manifest.permission.READ_MEDIA_IMAGES
        } else {
            android.Manifest.permission.READ_EXTERNAL_STORAGE
        }
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // Remember the uri so that the query can be retried once permission is granted
            pendingUri = contentUri
            val requester = permissionListener
            if (requester != null) {
                requester.requestPermission()
            }
            return
        }
        var cursor: Cursor? = null
        try {
            // API 26 and later pass sort and limit as query arguments, while older versions rely
            // on the provider accepting a limit clause in the sort string; either way at most one
            // row comes back, the newest by DATE_ADDED.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val queryArgs = Bundle()
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Images.ImageColumns.DATE_ADDED))
                queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0)
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
                resolver.query(contentUri, PROJECTION, queryArgs, null)
            } else {
                resolver.query(contentUri, PROJECTION, null, null, "date_added desc limit 1")
            }
            if (cursor != null && cursor.moveToFirst()) {
                val dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                val dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)
                val dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)
                val path = cursor.getString(dataIndex)
                val takenTime = cursor.getLong(dateTakenIndex)
                val addedTime = cursor.getLong(dateAddedIndex)
                if (path.isNotEmpty()) {
                    // One image can fire onChange several times; seeing it again only re-arms the
                    // debounce without changing lastPath, and notifyListener still suppresses a
                    // second report.
                    if (TextUtils.equals(lastPath, path)) {
                        if (System.currentTimeMillis() - takenTime < 2 * 60 * 60) {
                            handler.removeCallbacks(notifyRunnable)
                            handler.postDelayed(notifyRunnable, 500)
                        }
                    } else if (takenTime == 0L || takenTime == addedTime * 1000) {
                        handler.removeCallbacks(notifyRunnable)
                        lastPath = path
                        handler.postDelayed(notifyRunnable, 500)
                    } else if (isScreenshotPath(path)) {
                        // Other images are only reported when their path looks like a screenshot
                        handler.removeCallbacks(notifyRunnable)
                        lastPath = path
                        handler.postDelayed(notifyRunnable, 500)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
        }
    }

    fun retryPendingQuery() {
        // Cleared before the retry, so a retry still without permission keeps it for the next one.
        val uri = pendingUri
        pendingUri = null
        uri?.let { queryLatestImage(it) }
    }

    private fun notifyListener() {
        val screenshotListener = listener
        val path = lastPath
        // lastPath is read when the runnable fires, so after several posts within 500 ms only the
        // latest path is reported.
        if (screenshotListener != null && path != null && path.isNotEmpty() && !TextUtils.equals(path, lastNotifiedPath)) {
            lastNotifiedPath = path
            screenshotListener.onScreenshot(path)
        }
    }

    /**
     * Case-insensitive substring match against screenshotKeywords: for example,
     * /Pictures/Screenshots/a.png lowercases to contain screenshot and returns true, while a
     * string shorter than two characters returns false early.
     */
    fun isScreenshotPath(data: String): Boolean {
        if (data.length < 2) return false
        for (keyword in screenshotKeywords) {
            if (data.lowercase(Locale.getDefault()).contains(keyword)) return true
        }
        return false
    }

    interface ScreenshotListener {
        fun onScreenshot(imgPath: String)
    }

    interface PermissionListener {
        fun requestPermission()
    }

    companion object {
        private val screenshotKeywords = arrayOf(
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "snap", "截屏"
        )
        /**
         * DATA supplies the path reported to the listener, and the two dates feed the screenshot
         * checks.
         */
        private val PROJECTION = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATE_ADDED
        )
    }
}
