// Stand-in for the RedBook share SDK's logger interface (not served).
package com.xingin.xhssharesdk.log;

public interface IShareLogger {
  void v(String tag, String msg);

  void d(String tag, String msg);

  void i(String tag, String msg);

  void w(String tag, String msg, Throwable t);

  void e(String tag, String msg, Throwable t);
}
