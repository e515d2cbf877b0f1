// Stand-in for the MSA OAID SDK's MdidSdkHelper (its core is the native library msaoaidsec, which can't load here):
// answers as on a device without the MSA service, so no certificate is accepted and no ids come.
package com.bun.miitmdid.core;

import android.content.Context;
import com.bun.miitmdid.interfaces.IIdentifierListener;

public final class MdidSdkHelper {
  public static boolean InitCert(Context context, String cert) {
    return false;
  }

  public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID,
      IIdentifierListener listener) {
    return 1008612; // the SDK's "device not supported"
  }
}
