// Stand-in for the chat_bottom_container Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package chatbottom;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ChatBottomContainerPlugin implements FlutterPlugin {
  public ChatBottomContainerPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
