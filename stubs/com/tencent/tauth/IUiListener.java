// Stand-in for the QQ open SDK's IUiListener (not served): told how a login, share or request ended.
package com.tencent.tauth;

public interface IUiListener {
  void onComplete(Object response);

  void onError(UiError error);

  void onCancel();

  void onWarning(int code);
}
