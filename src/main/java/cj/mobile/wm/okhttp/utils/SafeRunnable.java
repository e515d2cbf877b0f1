/*
 * Same wrapper as the common package's SafeRunnable but with its own tag and message: runs the
 * task if non-null and never rethrows.
 */
package cj.mobile.wm.okhttp.utils;

import android.util.Log;

import codec.StringDecoder;

public class SafeRunnable implements Runnable{
    public final Runnable originalRunnable;
    public final String TAG = StringDecoder.decode("XN`OFU`") + SafeRunnable.class.getSimpleName();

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
            // Catching Throwable rather than Exception means Errors from the task end here too.
            String crashMessage = Log.getStackTraceString(e);
            Log.w(TAG, StringDecoder.decode("uisfbe!fodpvoufsfe!bo!fydfqujpo)Ofu.TbgfSvoobcmf*!") + crashMessage);
        }
    }
}
