// Stand-in for Flutter's FlutterLoader: Flutter packs the Dart side's assets under flutter_assets/ in the APK's assets.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
  /**
   * The folder is fixed here; Flutter's loader takes it from the app's settings.
   */
  public String getLookupKeyForAsset(String asset) {
    return "flutter_assets/" + asset;
  }
}
