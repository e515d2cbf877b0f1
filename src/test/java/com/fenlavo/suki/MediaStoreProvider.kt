/*
 * A ContentProvider for Robolectric tests that keeps image rows in a list and answers MediaStore
 * queries, inserts and deletes from it. Tests call addImage to make a file appear as a new row and
 * alert observers of the image table. query returns rows with the newest added first, narrowed to
 * one id when the uri ends in one. insert picks a file under Pictures and registers an output
 * stream for the returned uri, so the app's write lands in that file. Reads and writes of the list
 * synchronize on it, since inserts and queries may come from other threads.
 */
package com.fenlavo.suki

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import org.robolectric.Shadows.shadowOf

/**
 * The host's MediaStore (authority `media`), which Robolectric doesn't have: image rows with their
 * file (`_data`), taken time (ms) and added time (s), newest added first. An insert makes a row for
 * a new file under the external storage folder's Pictures (where a phone keeps them), which the app
 * then opens for writing.
 */
class MediaStoreProvider : ContentProvider() {
    /**
     * id is the 1-based list size at the time of adding; taken is in milliseconds, added in
     * seconds.
     */
    private class Row(val id: Long, val data: String, val taken: Long, val added: Long)

    private val rows = mutableListOf<Row>()

    /** The thread of each insert (a phone's main thread must not write images). */
    val insertThreads = java.util.concurrent.CopyOnWriteArrayList<Thread>()

    override fun onCreate() = true

    /** Adds a row for [file], taken now, and tells the observers of the image table. */
    fun addImage(file: File, taken: Long = System.currentTimeMillis(), added: Long = taken / 1000) {
        // With two rows already held, the new row gets id 3.
        synchronized(rows) { rows.add(Row(rows.size + 1L, file.absolutePath, taken, added)) }
        context!!.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED)
        // A uri with no trailing numeric id makes parseId throw, and the resulting -1 selects
        // every row.
        val id = runCatching { ContentUris.parseId(uri) }.getOrDefault(-1L)
        // Rows are sorted by added descending, then id descending, so two rows added in the same
        // second come out with the higher id first.
        val found = synchronized(rows) { rows.filter { id < 0 || it.id == id }.sortedWith(compareBy({ -it.added }, { -it.id })) }
        return MatrixCursor(columns).apply {
            found.forEach { row ->
                addRow(columns.map {
                    // Any other requested column is filled with null.
                    when (it) {
                        MediaStore.MediaColumns.DATA -> row.data
                        MediaStore.Images.ImageColumns.DATE_TAKEN -> row.taken
                        MediaStore.MediaColumns.DATE_ADDED -> row.added
                        else -> null
                    }
                })
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        insertThreads.add(Thread.currentThread())
        // Without DISPLAY_NAME the name comes from the next row number, for example image_4 when
        // three rows exist.
        val name = values?.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: "image_${rows.size + 1}"
        val file = File(File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), name)
        file.parentFile!!.mkdirs()
        val now = System.currentTimeMillis()
        // The row is taken now, and its added time is the same moment in seconds.
        val id = synchronized(rows) { (rows.size + 1L).also { rows.add(Row(it, file.absolutePath, now, now / 1000)) } }
        val row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
        // The app writes the new file through the resolver.
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(row) { FileOutputStream(file) }
        return row
    }

    /**
     * Removes the row whose id is parsed from the uri, answering 1 if one went and 0 otherwise.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
        synchronized(rows) { if (rows.removeIf { it.id == ContentUris.parseId(uri) }) 1 else 0 }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}
