// Stand-in for JPush's JPushMessageReceiver (the JPush SDK isn't served, and its push service can't run here). A
// broadcast to the receiver plays the service's message: extra `type` = `register` (with `token`), `notification`
// (`msgId`, `title`, `content`, `extras`) or `settings` (`isOn`) calls the matching method, which does nothing here.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String type = intent.getStringExtra("type");
    if ("register".equals(type)) {
      String token = intent.getStringExtra("token");
      if (token != null) onRegister(context, token);
    } else if ("notification".equals(type)) {
      NotificationMessage message = new NotificationMessage();
      message.msgId = intent.getStringExtra("msgId");
      message.notificationTitle = intent.getStringExtra("title");
      message.notificationContent = intent.getStringExtra("content");
      message.notificationExtras = intent.getStringExtra("extras");
      onNotifyMessageArrived(context, message);
    } else if ("settings".equals(type)) {
      onNotificationSettingsCheck(context, intent.getBooleanExtra("isOn", false), 0);
    }
  }

  public void onRegister(Context context, String token) {}

  public void onNotifyMessageArrived(Context context, NotificationMessage message) {}

  public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {}
}
