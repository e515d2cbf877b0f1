// Stand-in for the insightvision ad SDK's download page handler (not served): hands each message on the main thread to
// its listener while that is alive.
package h0;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.lang.ref.WeakReference;

public class DownloadHandler extends Handler {
  private final WeakReference<MessageListener> listener;

  public DownloadHandler(MessageListener listener) {
    super(Looper.getMainLooper());
    this.listener = new WeakReference<>(listener);
  }

  @Override
  public void handleMessage(Message msg) {
    MessageListener target = listener.get();
    if (target != null) target.handleMessage(msg);
  }

  public interface MessageListener {
    void handleMessage(Message msg);
  }
}
