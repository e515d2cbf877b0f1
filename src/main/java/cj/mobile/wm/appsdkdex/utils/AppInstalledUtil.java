/*
 * Checks on a pool thread which bundles in a list are installed and collects the keys of those
 * that are. It publishes that set as an InstalledInfo in ConstantInfo.Config.installedInfo. The
 * same object is written to shared preferences as JSON only when the effective duration is
 * positive. InstalledInfo.isExpired later judges the cached set by its cache time and that
 * duration.
 */
package cj.mobile.wm.appsdkdex.utils;

import android.content.Context;

import cj.mobile.wm.common.bean.AndroidBundle;
import cj.mobile.wm.common.utils.ConstantInfo;
import cj.mobile.wm.common.utils.DebugLog;
import cj.mobile.wm.common.utils.GsonUtils;
import cj.mobile.wm.common.utils.InstalledInfo;
import cj.mobile.wm.common.utils.SharedPreferencesHelper;
import cj.mobile.wm.common.utils.ThreadUtils;
import cj.mobile.wm.common.utils.Utils;

import codec.StringDecoder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppInstalledUtil {
    public static void asyncCheckInstalled(Context context, int effectiveDuration, final List<AndroidBundle> bundles) {
        // A null or empty list returns at once, so no InstalledInfo is built and any earlier
        // global value stays in place.
        if (bundles == null || bundles.isEmpty()) {
            DebugLog.common_w(StringDecoder.decode("cvoemft!jt!ovmm"));
            return;
        }
        ThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Set<String> checkInstalledList = new HashSet<>();
                for (AndroidBundle bundle : bundles) {
                    // Each bundle's value is what gets checked, while its key, as a string, is
                    // what gets recorded; the set drops duplicate keys.
                    boolean installed = Utils.checkAppInstalled(context, bundle.getValue());
                    if (installed)
                        checkInstalledList.add(String.valueOf(bundle.getKey()));
                }

                DebugLog.common_all(StringDecoder.decode("jot!dptu!") + (System.currentTimeMillis() - startTime) + StringDecoder.decode("-iju!") + checkInstalledList.size());

                InstalledInfo installedInfo = new InstalledInfo();
                installedInfo.setCacheTime(System.currentTimeMillis());
                installedInfo.setInstalledInfoList(checkInstalledList);
                installedInfo.setEffectiveDuration(effectiveDuration);
                // The global is replaced even when the set is empty or the duration is zero.
                ConstantInfo.Config.installedInfo = installedInfo;
                // With a duration of zero or less only the in-memory copy is kept, so nothing
                // survives a restart.
                if (effectiveDuration > 0) {
                    SharedPreferencesHelper.getInstance(context).savePreferencesString(StringDecoder.decode("nn`tq`l21"), GsonUtils.getInstance().toJson(installedInfo), true);
                } else {
                    DebugLog.common_w(StringDecoder.decode("ep!opu!dbdif"));
                }
            }
        });

    }
}
