// Stand-in for the saver_gallery Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.mhz.savegallery.saver_gallery;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class SaverGalleryPlugin implements FlutterPlugin {
  public SaverGalleryPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
