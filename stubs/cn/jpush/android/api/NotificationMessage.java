// Stand-in for JPush's NotificationMessage (the JPush SDK isn't served): the fields of an arrived notification that
// the app reads.
package cn.jpush.android.api;

public class NotificationMessage {
  public String msgId;
  public String notificationTitle;
  public String notificationContent;
  public String notificationExtras;
}
