/*
 * Chooses which log files to upload. Files from the first list that are older than seven days are
 * deleted, while old files from the second list are only skipped. The remaining files are
 * deduplicated by absolute path, with the first occurrence kept, and returned newest first, with
 * ties broken by path so the order is stable.
 */
package top.brimetor.cf_base_log

import android.util.Log
import java.io.File

internal object UploadSelector {
    private const val RETENTION_MILLIS = 7L * 24 * 60 * 60 * 1000

    fun selectLogFiles(
        ownedFiles: Iterable<File>,
        providerFiles: Iterable<File>,
        nowMillis: Long = System.currentTimeMillis()
    ): List<File> {
        // Example: with nowMillis 1000000000 the cutoff is 395200000, so a file last modified at
        // 395199999 counts as expired and one at 395200000 is kept.
        val retentionCutoff = nowMillis - RETENTION_MILLIS
        val files = linkedMapOf<String, File>()

        ownedFiles.forEach { file ->
            if (!file.isExistingFile()) return@forEach
            if (file.lastModified() < retentionCutoff) {
                if (!file.delete()) {
                    Log.w("LogUploadSelector", "Failed to delete expired log: ${file.absolutePath}")
                }
            } else {
                // Owned files are added first, so on a path clash they win over provider files.
                files.putIfAbsent(file.absoluteFile.path, file)
            }
        }

        providerFiles.forEach { file ->
            if (file.isExistingFile() && file.lastModified() >= retentionCutoff) {
                files.putIfAbsent(file.absoluteFile.path, file)
            }
        }

        // Files sort by descending modification time; files with equal times sort by ascending
        // absolute path.
        return files.values.sortedWith(PathTieBreakComparator(NewestFirstComparator()))
    }

    fun File.isExistingFile(): Boolean =
        exists() && isFile

    private class PathTieBreakComparator(
        private val base: Comparator<File>
    ) : Comparator<File> {
        override fun compare(first: File, second: File): Int =
            base.compare(first, second)
                .takeIf { it != 0 }
                ?: first.absolutePath.compareTo(second.absolutePath)
    }

    private class NewestFirstComparator : Comparator<File> {
        override fun compare(first: File, second: File): Int =
            second.lastModified().compareTo(first.lastModified())
    }
}
