// Stand-in for the ad SDK's app download manager (not served): no app is downloaded here, so it holds no task and no
// item, and tells no listener anything.
package cj.mobile.wm;

import android.graphics.Bitmap;
import com.talnobex.insightvision.openadsdk.download.IDataFilter;
import com.talnobex.insightvision.openadsdk.download.IDownloadInfoFilter;
import h0.DownloadItem;
import h0.DownloadStateListener;
import h0.DownloadTask;

public class DownloadManager {
  private static final DownloadManager INSTANCE = new DownloadManager();

  public static DownloadManager getInstance() {
    return INSTANCE;
  }

  public static boolean isSameItem(DownloadItem item, IDownloadInfoFilter info) {
    return false;
  }

  public DownloadTask getTask(IDataFilter data) {
    return null;
  }

  public void startDownload(String url, String appName, Bitmap icon) {}

  public void addListener(DownloadStateListener listener) {}

  public void removeListener(DownloadStateListener listener) {}
}
