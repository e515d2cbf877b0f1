/*
 * Registers the app's Android plugins with one Flutter engine by building each plugin with its
 * no-argument constructor and handing it to the engine's plugin registry, one after another in a
 * fixed order. Each registration sits in its own try block. An Exception thrown while building or
 * attaching one plugin is written to the error log under the shared tag, and the remaining
 * registrations still run. Throwables that are Errors rather than Exceptions are not caught and
 * would end the sequence at that point. The class holds no state beyond that tag, and its one
 * static method needs only a live engine.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

@Keep
public final class GeneratedPluginRegistrant {
  /**
   * Shared tag for every failure message in registerWith, so filtering logcat by this one tag
   * shows all registration failures together, whichever plugin caused them.
   */
  private static final String TAG = "GeneratedPluginRegistrant";
  /**
   * The engine must be non-null, and nothing checks that up front. With a null engine, each
   * getPlugins() call would throw NullPointerException and each block's catch would log it, giving
   * one error line per plugin and no registrations at all. Calling this again on the same engine
   * repeats every add, and how duplicates are handled is left to the engine's registry.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    // The try covers both the constructor call and add. The engine runs the plugin's
    // onAttachedToEngine from inside add, so an exception raised while the plugin attaches is
    // caught here too and does not stop the blocks that follow.
    try {
      // Plugins are built with no arguments and get their context, messenger and other engine
      // resources only through the binding that add passes when attaching them. A plugin
      // constructed here therefore cannot use those resources until that attach step.
      flutterEngine.getPlugins().add(new audiosession.AudioSessionPlugin());
    } catch (Exception e) {
      // Log.e with the throwable records the message and the full stack trace at error level. The
      // message is a fixed literal naming a plugin and a class; it is not read from the object
      // built above.
      Log.e(TAG, "Error registering plugin audio_session, com.ryanheise.audio_session.AudioSessionPlugin", e);
    }
    // Blocks run top to bottom, so plugins attach in exactly this order. Moving a block changes
    // when its plugin attaches relative to the others, and a block that fails never prevents a
    // later block from running.
    try {
      flutterEngine.getPlugins().add(new xyz.luan.audioplayers.AudioplayersPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin audioplayers_android, xyz.luan.audioplayers.AudioplayersPlugin", e);
    }
    // Example: if BasePlugin's constructor throws IllegalStateException, add is never reached and
    // one error line tagged with TAG is logged. Control then falls through to the next try, and
    // this plugin is simply absent from the engine's registry.
    try {
      flutterEngine.getPlugins().add(new top.brimetor.base.BasePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin base, top.brimetor.base.BasePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new brightness.BrightnessVolumePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin brightness_volume, com.example.brightness_volume.BrightnessVolumePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new io.flutter.plugins.camera.CameraPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin camera_android, io.flutter.plugins.camera.CameraPlugin", e);
    }
    try {
      // Log searches for this registration should use the literal message in the catch below. The
      // class name in that message is not the name of the class constructed on this line.
      flutterEngine.getPlugins().add(new ab.AbPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_ab, com.example.cf_ab.CfAbPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new pub.brimetor.top.cf_ali_pay.CfAliPayPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_ali_pay, pub.brimetor.top.cf_ali_pay.CfAliPayPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new alipay.flutter.AlipayAuthPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_alipay_auth, pub.brimetor.top.cf_alipay_auth.CfAlipayAuthPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new apm.ApmPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_apm, top.brimetor.cf_apm.CfAPMPlugin", e);
    }
    try {
      // The package name as is an ordinary identifier in Java rather than a reserved word, so this
      // qualified name compiles as written.
      flutterEngine.getPlugins().add(new as.AsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_as, com.brimetor.cf_as.CfAsPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.cf_as_juliang_platform.CfAsJuliangPlatformPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_as_juliang_platform, com.example.cf_as_juliang_platform.CfAsJuliangPlatformPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new tencent.TencentPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_as_tencent_platform, com.brimetor.cf_as_tencent_platform.CfAsTencentPlatformPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_asset_picker.CfAssetPickerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_asset_picker, top.brimetor.cf_asset_picker.CfAssetPickerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_base_analysis.CFAnalysisPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_analysis, top.brimetor.cf_base_analysis.CfBaseAnalysisPlugin", e);
    }
    // Adding a plugin means copying this whole try/catch pattern as a new block. Placing two add
    // calls in one try would let a failure in the first skip the second.
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_base_deviceinfo.CfBaseDeviceinfoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_deviceinfo, top.brimetor.cf_base_deviceinfo.CfBaseDeviceinfoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_base_log.BaseLogPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_log, top.brimetor.cf_base_log.CfBaseLogPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.manifest.FlutterManifestPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_manifest, top.brimetor.cf_base_manifest.CfBaseManifestPlugin", e);
    }
    try {
      // This class is separate from the MMKVPlugin class registered further down. The two are
      // different types, and each goes through its own block with its own failure handling.
      flutterEngine.getPlugins().add(new app.mmkv.plugin.MmkvPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_mmkv, top.brimetor.cf_base_mmkv.CfBaseMmkvPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new onlineconfig.OnlineconfigPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_onlineconfig, brimetor.top.cf_base_onlineconfig.CfBaseOnlineconfigPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new plugininterface.PluginInterfacePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_base_plugin_interface, com.brimetor.cf_base_plugin_interface.CfBasePluginInterfacePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new bugly.BuglyPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_bugly, com.brimetor.bugly.cf_bugly.CfBuglyPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new buildinfo.BuildInfoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_build_info, top.brimetor.cf_build_info.CfBuildInfoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.brimetor.cf_device_checker.SafeDeviceCheckerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_device_checker, com.brimetor.cf_device_checker.CfDeviceCheckerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new httpdns.HttpdnsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_httpdns, top.brimetor.cf_httpdns.CfHttpdnsPlugin", e);
    }
    try {
      // This class and push.PushPlugin, added further down, are separate types, so both are
      // constructed and added, and neither block's outcome affects the other.
      flutterEngine.getPlugins().add(new push.flutter.FlutterPushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_im, brimetor.top.cf_im.CfImPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new launchmanage.LaunchManagePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_launch_manage, top.brimetor.cf_launch_manage.CfLaunchManagePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.brimetor.cf_launch_perf.LaunchPerfPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_launch_perf, com.brimetor.cf_launch_perf.CfLaunchPerfPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new mid.MidPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_mid, top.brimetor.cf_mid.CFMidPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_mid_ad.CfMidAdPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_mid_ad, top.brimetor.cf_mid_ad.CfMidAdPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.melihhakanpektas.flutter_midi_pro.FlutterMidiProPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_midi_pro, com.melihhakanpektas.flutter_midi_pro.FlutterMidiProPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new network.NetPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_net, top.brimetor.cf_net.CfNetPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_net_extension.NetExtensionPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_net_extension, top.brimetor.cf_net_extension.CfNetExtensionPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_oaid.CfOaidPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_oaid, top.brimetor.cf_oaid.CfOaidPlugin", e);
    }
    // Each message follows the form "Error registering plugin <name>, <class>". Filtering logcat
    // on TAG and the name before the comma therefore isolates the failure of one registration.
    try {
      flutterEngine.getPlugins().add(new app.telemetry.TelemetryFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_opentelemetry, io.opentelemetry.cf.flutter.opentelemetry_cf.OpentelemetryCfPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new pag.FlutterPagPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_pag, com.example.flutter_pag_plugin.FlutterPagPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new pay.PayPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_pay, com.brimetor.cf_pay.CfPayPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new push.PushPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_push, top.brimetor.push.CFPushPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_share.CFSharePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_share, top.brimetor.cf_share.CfSharePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new sop.SopPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_sop, com.brimetor.sop.cf_sop.CfSopPlugin", e);
    }
    // Deleting a block removes that plugin from the engine entirely. Nothing else in this method
    // refers to any plugin instance, so no other block needs changing.
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_tencent.CfTencentPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_tencent, top.brimetor.cf_tencent.CfTencentPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new uikit.UikitPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_uikit, com.brimetor.cf_uikit.CfUikitPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new dalribex.CfUpgradePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin dalribex, top.brimetor.dalribex.CfUpgradePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new cf.upload.CfUploadPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_upload, com.example.cf_upload.CfUploadPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new utils.UtilsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_utils, com.brimetor.utils.cf_utils.CfUtilsPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new webview.cache.WebPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_web, com.example.cf_web.CfWebPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new top.brimetor.cf_wechat.WechatPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_wechat, top.brimetor.cf_wechat.CfWechatPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new pub.brimetor.top.cf_wechat_pay.CfWechatPayPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin cf_wechat_pay, pub.brimetor.top.cf_wechat_pay.CfWechatPayPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new chatbottom.ChatBottomContainerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin chat_bottom_container, com.fsa.chat_bottom_container.ChatBottomContainerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new connectivity.ConnectivityPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin connectivity_plus, dev.fluttercommunity.plus.connectivity.ConnectivityPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.builttoroam.devicecalendar.DeviceCalendarPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin device_calendar, com.builttoroam.devicecalendar.DeviceCalendarPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new deviceinfo.DeviceInfoPlusPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin device_info_plus, dev.fluttercommunity.plus.device_info.DeviceInfoPlusPlugin", e);
    }
    try {
      // Only Exception is caught. If a class here could not be loaded (NoClassDefFoundError) or a
      // native library failed to load (UnsatisfiedLinkError), that Error would escape registerWith
      // and none of the registrations after this point would run. An ordinary exception, by
      // contrast, is logged and skipped.
      flutterEngine.getPlugins().add(new ffmpeg.task.FFmpegKitFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ffmpeg_kit_flutter_full_gpl, com.arthenica.ffmpegkit.flutter.FFmpegKitFlutterPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new cjadsdk.CjadsdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_cjadsdk_plugin, com.example.flutter_cjadsdk_plugin.FlutterCjadsdkPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new exitapp.ExitAppPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_exit_app, com.laoitdev.lib.exit.app.flutter_exit_app.FlutterExitAppPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new imagecompress.ImageCompressPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_image_compress_common, com.fluttercandies.flutter_image_compress.ImageCompressPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new keyboardvisibility.KeyboardVisibilityPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_keyboard_visibility, com.jrai.flutter_keyboard_visibility.FlutterKeyboardVisibilityPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_local_notifications, com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new io.flutter.plugins.flutter_plugin_android_lifecycle.FlutterAndroidLifecyclePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_plugin_android_lifecycle, io.flutter.plugins.flutter_plugin_android_lifecycle.FlutterAndroidLifecyclePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.lib.flutter_quick_video_encoder.FlutterQuickVideoEncoderPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_quick_video_encoder_fork, com.lib.flutter_quick_video_encoder.FlutterQuickVideoEncoderPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new fluttersound.FlutterSoundPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_sound, xyz.canardoux.fluttersound.FlutterSound", e);
    }
    try {
      flutterEngine.getPlugins().add(new timezone.FlutterTimezonePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_timezone, net.wolverinebeach.flutter_timezone.FlutterTimezonePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new toast.FluttertoastPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fluttertoast, io.github.ponnamkarthik.toast.fluttertoast.FlutterToastPlugin", e);
    }
    // After add, the plugin object created on each line is held only by the engine's registry;
    // this method keeps no reference to it once its block ends.
    try {
      flutterEngine.getPlugins().add(new es.antonborri.home_widget.HomeWidgetPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin home_widget, es.antonborri.home_widget.HomeWidgetPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new imsdk.ImFlutterSdkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin im_flutter_sdk_android, com.easemob.im_flutter_sdk.ImFlutterSdkPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new imageeditor.ImageEditorPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin image_editor_common, com.fluttercandies.image_editor.ImageEditorPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new gallerysaver.ImageGallerySaverPlusPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin image_gallery_saver_plus, com.example.image_gallery_saver_plus.ImageGallerySaverPlusPlugin", e);
    }
    // JniPlugin and the JniFlutterPlugin added next are two classes with two separate blocks, so
    // either can fail and be logged while the other still attaches.
    try {
      flutterEngine.getPlugins().add(new com.github.dart_lang.jni.JniPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin jni, com.github.dart_lang.jni.JniPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.github.dart_lang.jni_flutter.JniFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin jni_flutter, com.github.dart_lang.jni_flutter.JniFlutterPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new keyboardheight.KeyboardHeightPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin keyboard_height_plugin, com.nschairer.keyboard_height_plugin.KeyboardHeightPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.tencent.mmkv.MMKVPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin mmkv_android, com.tencent.mmkv.MMKVPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new packageinfo.PackageInfoPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin package_info_plus, dev.fluttercommunity.plus.packageinfo.PackageInfoPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new permissionhandler.PermissionHandlerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin permission_handler_android, com.baseflow.permissionhandler.PermissionHandlerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new photomanager.PhotoManagerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin photo_manager, com.fluttercandies.photo_manager.PhotoManagerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new ratemyapp.RateMyAppPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin rate_my_app, fr.skyost.rate_my_app.RateMyAppPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new recorder.RecordPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin record_android, com.llfbandit.record.RecordPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.mhz.savegallery.saver_gallery.SaverGalleryPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin saver_gallery, com.mhz.savegallery.saver_gallery.SaverGalleryPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new sensors.SensorsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin sensors_plus, dev.fluttercommunity.plus.sensors.SensorsPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new shareplus.SharePlusPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin share_plus, dev.fluttercommunity.plus.share.SharePlusPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin shared_preferences_android, io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new sqflite.SqflitePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin sqflite_android, com.tekartik.sqflite.SqflitePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.tencent.cos.flutter.plugin.CosPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin tencentcloud_cos_sdk_plugin_nobeacon, com.tencent.cos.flutter.plugin.CosPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new app.ads2.AdInitPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin topon_android, top.brimetor.anythink_android.AnythinkAndroidPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new io.flutter.plugins.urllauncher.UrlLauncherPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin url_launcher_android, io.flutter.plugins.urllauncher.UrlLauncherPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new vibration.VibrationPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin vibration, com.benjaminabel.vibration.VibrationPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new io.flutter.plugins.videoplayer.VideoPlayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin video_player_android, io.flutter.plugins.videoplayer.VideoPlayerPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new videothumbnail.VideoThumbnailPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin video_thumbnail, xyz.justsoft.video_thumbnail.VideoThumbnailPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new wakelock.WakelockPlusPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin wakelock_plus, dev.fluttercommunity.plus.wakelock.WakelockPlusPlugin", e);
    }
    // Last registration. When this block finishes, each plugin whose block did not throw is
    // attached. registerWith returns normally even if some registrations failed, so a caller
    // cannot learn from the return which plugins are missing; only the error log shows that.
    try {
      flutterEngine.getPlugins().add(new io.flutter.plugins.webviewflutter.WebViewFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin webview_flutter_android, io.flutter.plugins.webviewflutter.WebViewFlutterPlugin", e);
    }
  }
}
