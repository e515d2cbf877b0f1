// Stand-in for the device_calendar Flutter plugin (its code isn't here): registers, owns no channel and does nothing.
package com.builttoroam.devicecalendar;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class DeviceCalendarPlugin implements FlutterPlugin {
  public DeviceCalendarPlugin() {}

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {}

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {}
}
