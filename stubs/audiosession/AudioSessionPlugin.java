// Stand-in for the audio_session Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
// failOnCreate is a test switch: a test sets it so that the constructor throws, to check that a failing row of
// GeneratedPluginRegistrant is logged and skipped while the later rows still register.
package audiosession;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AudioSessionPlugin implements FlutterPlugin {
  public static boolean failOnCreate;

  public AudioSessionPlugin() {
    if (failOnCreate) throw new IllegalStateException("failOnCreate");
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
