// Stand-in for the GDT (Tencent ads) SDK's global settings (not served): records each setting it is given and prints
// it (the console shows it); tests read `calls`.
package com.qq.e.comm.managers.setting;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalSetting {
  public static final List<String> calls = new CopyOnWriteArrayList<>();

  public static void setEnableCollectAppInstallStatus(boolean enable) {
    String call = "setEnableCollectAppInstallStatus(" + enable + ")";
    calls.add(call);
    System.out.println("GlobalSetting." + call);
  }
}
