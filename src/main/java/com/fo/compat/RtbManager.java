/*
 * Applies RTB settings: a duration of at least 3 with a non-empty URL stores both and may restart
 * the two timer handlers kept in RtbTimerState, while anything else resets that state. Valid
 * settings are ignored until initialized is true. init hands its work to RtbInitRunnable through
 * TaskExecutor, passing this manager along with the context and config.
 */
package com.fo.compat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ptg.PreferenceWriter;
import com.ptg.RtbData;
import com.ptg.RtbInitRunnable;
import com.ptg.RtbTimerState;
import com.ptg.SdkContextHolder;
import com.ptg.TaskExecutor;
import com.ptg.adsdk.lib.PtgSDKConfig;

import java.util.concurrent.atomic.AtomicBoolean;

public class RtbManager {
    /**
     * Gate for execute: while false, valid settings are dropped without storing or resetting
     * anything.
     */
    public final AtomicBoolean initialized = new AtomicBoolean();

    public void execute(Context context, RtbData rtbData) {
        if (rtbData != null) {
            try {
                // Example: duration 2 or an empty url resets the timers; duration 5 with a url
                // goes on to store them.
                if (rtbData.duration >= 3L && !TextUtils.isEmpty(rtbData.url)) {
                    if (initialized.get()) {
                        SdkContextHolder.setDuration(rtbData.duration);
                        String url = rtbData.url;
                        Context appContext = SdkContextHolder.context;
                        if (appContext != null) {
                            PreferenceWriter.putString(appContext, "rtb_log_url", url);
                        }
                        AtomicBoolean stopped = RtbTimerState.stopped;
                        // When the timers are marked stopped, the duration and url are still
                        // stored but nothing is restarted.
                        if (!stopped.get()) {
                            Handler taskHandler = RtbTimerState.taskHandler;
                            // Restart both timers unless a task message is already pending
                            if (!taskHandler.hasMessages(2) && SdkContextHolder.context != null) {
                                RtbTimerState.running.set(false);
                                stopped.set(false);
                                Handler delayHandler = RtbTimerState.delayHandler;
                                // Old messages are cleared first so only one 2000 ms delay message
                                // and one 1000 ms message with what 2 stay queued; the
                                // hasMessages(2) check above depends on that what value.
                                delayHandler.removeCallbacksAndMessages(null);
                                delayHandler.sendMessageDelayed(Message.obtain(), 2000L);
                                taskHandler.removeCallbacksAndMessages(null);
                                Message message = Message.obtain();
                                message.what = 2;
                                taskHandler.sendMessageDelayed(message, 1000L);
                                return;
                            }
                        }
                    }
                } else {
                    RtbTimerState.reset();
                }
            } catch (Throwable th) {
            }
        }
    }

    public void init(Context context, PtgSDKConfig ptgSDKConfig) {
        TaskExecutor.execute(new RtbInitRunnable(this, context, ptgSDKConfig));
    }

}
