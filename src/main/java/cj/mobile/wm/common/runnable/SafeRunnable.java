/*
 * Wraps a Runnable so any Throwable it throws, errors included, is caught and logged as a warning
 * with its full stack trace instead of escaping the thread; a null task does nothing.
 */
package cj.mobile.wm.common.runnable;

import android.util.Log;

import codec.StringDecoder;

public class SafeRunnable implements Runnable{
    public final Runnable originalRunnable;
    public final String TAG = StringDecoder.decode("XN`DPNNPO`") + SafeRunnable.class.getSimpleName();

    public SafeRunnable(Runnable runnable) {
        this.originalRunnable = runnable;
    }
    @Override
    public void run() {
        try {
            if (originalRunnable != null) {
                originalRunnable.run();
            }
        } catch (Throwable e) {
            String crashMessage = Log.getStackTraceString(e);
            Log.w(TAG, StringDecoder.decode("uisfbe!fodpvoufsfe!bo!fydfqujpo)Dpnnpo.TbgfSvoobcmf*!") + crashMessage);
        }
    }
}
