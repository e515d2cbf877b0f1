// Stand-in for the IM SDK's client (it needs its native library and a login to its server): the Honor push tokens
// handed to it are kept in `honorPushTokens` and printed, as nothing can be sent.
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
  public static final List<String> honorPushTokens = new CopyOnWriteArrayList<>();
  private static final EMClient INSTANCE = new EMClient();

  public static EMClient getInstance() {
    return INSTANCE;
  }

  public void sendHonorPushTokenToServer(String token) {
    System.out.println("EMClient.sendHonorPushTokenToServer(" + token + ")");
    honorPushTokens.add(token);
  }
}
