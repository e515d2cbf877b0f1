package app.download

/** A download's state, as ApkUpdater's flow gives it. */
sealed class DownloadState
