/*
 * Holds the set of installed-app keys with the time it was cached and how long it stays valid, so
 * callers can ask isExpired whether to reuse it or rebuild it.
 */
package cj.mobile.wm.common.utils;

import codec.StringDecoder;

import java.util.Set;

public class InstalledInfo {
    public long cacheTime;
    /**
     * Validity in minutes; isExpired converts it to milliseconds.
     */
    public int effectiveDuration;
    public Set<String> InstalledInfoList;

    public long getCacheTime() {
        return cacheTime;
    }

    public int getEffectiveDuration() {
        return effectiveDuration;
    }

    public Set<String> getInstalledInfoList() {
        return InstalledInfoList;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setEffectiveDuration(int effectiveDuration) {
        this.effectiveDuration = effectiveDuration;
    }

    public void setInstalledInfoList(Set<String> installedInfoList) {
        InstalledInfoList = installedInfoList;
    }

    /**
     * 判断是否过期
     */
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        // 分钟数转换为毫秒
        if ((currentTime - cacheTime) > effectiveDuration * 60 * 1000) {
            DebugLog.common_weak(StringDecoder.decode("jotubmmfe!fyqjsfe"));
            return true;
        }
        // Inside the time window, the result is left to Utils.isNextDay for cacheTime.
        return Utils.isNextDay(cacheTime, StringDecoder.decode("jotubmmfe"));
    }

    @Override
    public String toString() {
        return StringDecoder.decode("JotubmmfeJogp|dbdifUjnf>") + cacheTime +
                StringDecoder.decode("-!fggfdujwfEvsbujpo>") + effectiveDuration +
                StringDecoder.decode("-!JotubmmfeJogpMjtu>") + InstalledInfoList +
                '}';
    }
}
