// Stand-in for the Honor push SDK's callback (not served).
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
  void onSuccess(T result);

  void onFailure(int errorCode, String errorMessage);
}
