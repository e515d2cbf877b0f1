// Stand-in for the cf_httpdns Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package httpdns;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class HttpdnsPlugin implements FlutterPlugin {
  public HttpdnsPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
