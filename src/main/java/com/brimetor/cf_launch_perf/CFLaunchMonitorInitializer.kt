/*
 * A ContentProvider used only for its onCreate, which Android runs at process start before
 * Application.onCreate. There it starts the launch trace through
 * CFLaunchPerfTlService.startTraceSafely with the Application. Every data method returns null or
 * zero.
 */
package com.brimetor.cf_launch_perf

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import timber.log.Timber

class CFLaunchMonitorInitializer : ContentProvider() {

    override fun onCreate(): Boolean {
        // A failure is logged under "cf_launch_perf" and swallowed, so provider creation cannot
        // crash app start. A context that is not an Application skips the trace.
        runCatching {
            (context?.applicationContext as? Application)?.let(
                CFLaunchPerfTlService::startTraceSafely
            )
        }.onFailure {
            Timber.tag("cf_launch_perf")
                .e(it, "ignore content provider startup trace failure")
        }
        return false
    }

    /**
     * Serves no data: queries return null, and inserts, updates and deletes affect nothing.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
