// Stand-in for the insightvision ad SDK's download record (not served): no download is made here.
package h0;

public interface DownloadItem {
  /** Per cent done. */
  float getProgress();
}
