// Stand-in for the insightvision ad SDK's download info of an app ad (not served).
package com.talnobex.insightvision.openadsdk.download;

public interface IDownloadInfoFilter {
  String getAppName();

  String getPackageName();

  String getAppIconUrl();

  String getDownloadUrl();

  String getDownloadType();

  String getAppIntroduction();

  String getAppPermissionInfo();

  String getAppPrivacyUrl();

  String getAppVersion();

  String getAppUpdateTime();

  String getAppDeveloperName();
}
