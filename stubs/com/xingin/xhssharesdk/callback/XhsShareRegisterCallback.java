// Stand-in for the RedBook share SDK's registration callback (not served).
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
  void onSuccess();

  void onError(int errorCode, String errorMessage, Exception exception);
}
