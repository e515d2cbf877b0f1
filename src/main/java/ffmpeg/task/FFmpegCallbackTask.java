/*
 * Runnable that passes the held session to FFmpegKitConfig.s and only then answers the Flutter
 * call with null success through the handler.
 */
package ffmpeg.task;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.j_2;

import io.flutter.plugin.common.MethodChannel;

public class FFmpegCallbackTask implements Runnable {

    @NonNull
    public final j_2 session;
    @NonNull
    public final MethodResultHandler handler;
    @NonNull
    public final MethodChannel.Result result;

    public FFmpegCallbackTask(@NonNull j_2 session, @NonNull MethodResultHandler handler,
                              @NonNull MethodChannel.Result result) {
        this.session = session;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        // The result is answered only after this call returns, so the Dart caller waits until the
        // session has been handed over.
        FFmpegKitConfig.s(session);
        handler.success(result, null);
    }
}
