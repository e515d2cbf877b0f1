/*
 * Sends every share SDK log call straight to Android logcat at the matching priority, using the
 * caller's tag and message unchanged.
 */
package share.log;

import android.util.Log;

import androidx.annotation.Nullable;

import com.xingin.xhssharesdk.log.IShareLogger;

public final class LogcatShareLogger implements IShareLogger {

    @Override
    public final void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public final void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public final void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public final void w(String tag, String msg, @Nullable Throwable t) {
        // The throwable may be null; it is passed to logcat as is.
        Log.w(tag, msg, t);
    }

    @Override
    public final void e(String tag, String msg, @Nullable Throwable t) {
        Log.e(tag, msg, t);
    }
}
