/*
 * Runnable that calls FFmpegKitConfig.D with the held target and integer level and then answers
 * the Flutter call with null success through the handler.
 */
package ffmpeg.task;

import androidx.annotation.NonNull;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.p;

import io.flutter.plugin.common.MethodChannel;

public class FFmpegLevelTask implements Runnable {

    @NonNull
    public final p target;
    public final int level;
    @NonNull
    public final MethodResultHandler handler;
    @NonNull
    public final MethodChannel.Result result;

    public FFmpegLevelTask(@NonNull p target, int level, @NonNull MethodResultHandler handler,
                           @NonNull MethodChannel.Result result) {
        this.target = target;
        this.level = level;
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void run() {
        // Level is passed as given with no range check, and the result is answered only after this
        // call returns.
        FFmpegKitConfig.D(target, level);
        handler.success(result, null);
    }
}
