// Stand-in for the AnyThink Flutter plugin's init manager (not served). It carries the hook the app's AdInitPlugin sets:
// a handler that the plugin stand-in (AnythinkSdkPlugin) calls with each method name after answering it.
package com.anythink.flutter.init;

public class ATAdInitManger {
  public interface PostMethodCallHandler {
    void postMethodCall(String methodName);
  }

  private static final ATAdInitManger instance = new ATAdInitManger();
  private volatile PostMethodCallHandler postMethodCallHandler;

  public static ATAdInitManger getInstance() {
    return instance;
  }

  public void setPostMethodCallHandler(PostMethodCallHandler handler) {
    postMethodCallHandler = handler;
  }

  public PostMethodCallHandler getPostMethodCallHandler() {
    return postMethodCallHandler;
  }
}
