// Stand-in for the RedBook share SDK's share callback (not served): how a note share ended.
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
  void onSuccess(String sessionId);

  void onError(String sessionId, int newErrorCode, String errorMessage, Throwable throwable);

  void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable throwable);
}
