// Stand-in for the GDT action (Tencent ad conversion) SDK's facade, under the name the app calls it by (not served): no
// report reaches a server; it records each call with what it was given and prints it (the console shows it); tests read
// `calls`. By shape d, g and j are the facade's init, action log and user id; i and k keep the names they are called by.
package com.qq.gdt.action;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
  public static final List<String> calls = new CopyOnWriteArrayList<>();

  public static void i(boolean value) {
    record("i(" + value + ")");
  }

  public static void d(Context context, String actionSetId, String secretKey) {
    record("d(" + context.getClass().getSimpleName() + ", " + actionSetId + ", " + secretKey + ")");
  }

  public static void k() {
    record("k()");
  }

  public static void g(String actionType) {
    record("g(" + actionType + ")");
  }

  public static void j(String userId) {
    record("j(" + userId + ")");
  }

  private static void record(String call) {
    calls.add(call);
    System.out.println("a_2." + call);
  }
}
