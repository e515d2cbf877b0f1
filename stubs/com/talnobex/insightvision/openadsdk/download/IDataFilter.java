// Stand-in for the insightvision ad SDK's app ad data (not served), which DownloadAppActivity reads from its "data" extra.
package com.talnobex.insightvision.openadsdk.download;

import java.util.HashMap;

public interface IDataFilter {
  IDownloadInfoFilter getDownloadInfo();

  String getTitle();

  HashMap<String, String> getReportParamsMap();
}
