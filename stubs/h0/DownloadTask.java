// Stand-in for the insightvision ad SDK's download task (not served): no download is made here, so none exists.
package h0;

public interface DownloadTask {
  boolean isDownloading();

  boolean isDownloaded();

  boolean isInstalled();

  boolean isPaused();

  void start();

  void stop();

  void install();

  void refreshState();

  DownloadItem getTaskInfo();
}
