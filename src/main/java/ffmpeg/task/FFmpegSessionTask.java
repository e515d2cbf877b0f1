/*
 * Runnable that passes the held session to FFmpegKitConfig.r and only then answers the Flutter
 * call with null success through the handler.
 */
package ffmpeg.task;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.g_2;

import io.flutter.plugin.common.MethodChannel;

public class FFmpegSessionTask implements Runnable {

    @NonNull
    public final g_2 session;
    @NonNull
    public final MethodResultHandler handler;
    @NonNull
    public final MethodChannel.Result result;

    public FFmpegSessionTask(@NonNull g_2 session, @NonNull MethodResultHandler handler,
                             @NonNull MethodChannel.Result result) {
        this.session = session;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        // The null success is sent only after this call returns.
        FFmpegKitConfig.r(session);
        handler.success(result, null);
    }
}
