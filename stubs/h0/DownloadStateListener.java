// Stand-in for the insightvision ad SDK's download events (not served).
package h0;

/**
 * Callbacks for one download item's life, from task creation to removal.
 */
public interface DownloadStateListener {
  void onDownloadTaskCreate(DownloadItem item);

  void onDownloadStart(DownloadItem item);

  void onDownloadProgress(DownloadItem item, long curDownloadSize, long downloadTotalSize);

  void onDownloadPause(DownloadItem item, boolean manual);

  void onDownloadCancel(DownloadItem item);

  void onDownloadError(DownloadItem item, int code, String msg);

  void onDownloadFinish(DownloadItem item, boolean success, long elapsed, String filePath);

  void onDownloadInstalled(DownloadItem item);

  void onDownloadRemoved(DownloadItem item);
}
