/*
 * Hosts the Flutter UI and registers several method channels on its engine: a common channel for
 * memory, navigation, widget refresh, mall and media-picker calls, a setting channel for the app
 * badge, and widget and share channels set up by helper objects. The screenshot observer is
 * created during engine setup and is active only between onStart and onStop, and only once privacy
 * is agreed. Each screenshot is decoded off the main thread and sent to Dart as PNG bytes. Storage
 * permission is requested through Dart on the same common channel. Push extras are handed over
 * both at creation and on each new intent.
 */
package com.fenlavo.suki

import ad.fullscreen.FullScreenAdHelper
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.badge.BadgeUtils
import app.badge.MediaPickerUtil
import app.log.AppConfigStore
import com.fenlavo.suki.appwidget.receiver.NormalAppWidgetRequestBroadcastReceiver
import com.fenlavo.suki.share.SukiKuaiShouShare
import ecmall.EcMallSdk
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import push.PushPlugin
import screenshot.ScreenshotObserver

class MainActivity : FlutterActivity() {

    private var commonChannel: MethodChannel? = null
    private var settingChannel: MethodChannel? = null
    private var screenShotHelper: ScreenshotObserver? = null
    /**
     * Keeps only one storage-permission request in flight; it is set when a request goes to Dart
     * and cleared by every kind of reply.
     */
    private var permissionRequesting = false
    private val ecMallManager = FullScreenAdHelper()

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        setupCommonChannel(flutterEngine)
        WidgetChannel.setupCreateChannel(flutterEngine)
        WidgetChannel.setupStatusChannel(flutterEngine)
        SukiKuaiShouShare.setupChannel(flutterEngine)
        setupSettingChannel(flutterEngine)
        setupScreenShotObserver()
        // Must come after setupCommonChannel, since it receives commonChannel and would get null
        // if called earlier.
        ecMallManager.init(this, commonChannel)
    }

    private fun getTotalMemory(): Long {
        val activityManager = getSystemService(
            Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // totalMem is the total memory reported by the system, in bytes.
        return memoryInfo.totalMem
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 获取通知信息
        PushPlugin.handleLaunchExtras(intent.extras)
        // Push extras are handled before super.onCreate, and so before configureFlutterEngine sets
        // up the channels.
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        commonChannel?.setMethodCallHandler(null)
        commonChannel = null
        settingChannel?.setMethodCallHandler(null)
        settingChannel = null
        screenShotHelper?.stopObserving()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only the new intent's extras are passed on; the activity's intent property is not
        // replaced here.
        PushPlugin.handleNewIntentExtras(intent.extras)
    }

    private fun setupCommonChannel(flutterEngine: FlutterEngine) {
        commonChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger, "app.suki/commonChannel"
        )
        commonChannel!!.setMethodCallHandler { call, result -> handleCommonCall(call, result) }
    }

    private fun setupSettingChannel(flutterEngine: FlutterEngine) {
        settingChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "app.suki/setting"
        )
        settingChannel!!.setMethodCallHandler { call, result -> handleSettingCall(call, result) }
    }

    private fun handleCommonCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getTotalMemory" -> {
                result.success(getTotalMemory())
            }
            "toDesktop" -> {
                val intent = Intent()
                intent.action = Intent.ACTION_MAIN
                intent.addCategory(Intent.CATEGORY_HOME)
                // NEW_TASK starts the home screen in its own task, which sends the app to the
                // background without finishing it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                result.success(null)
            }
            "openAppSettings" -> {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // A "package" URI with this app's name opens the system details page for this app.
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
                result.success(null)
            }
            "refreshCompanionWidget" -> {
                // An explicit broadcast to the widget receiver, where the "provider" extra picks
                // which widget refreshes; it replies true at once, without waiting for the
                // receiver.
                val intent = Intent(this, NormalAppWidgetRequestBroadcastReceiver::class.java)
                intent.action = "action_request_widget_data"
                intent.putExtra("provider", "CompanionSmallWidgetProvider")
                sendBroadcast(intent)
                result.success(true)
            }
            "refreshTodayMoodWidget" -> {
                val intent = Intent(this, NormalAppWidgetRequestBroadcastReceiver::class.java)
                intent.action = "action_request_widget_data"
                intent.putExtra("provider", "TodayMoodMediumWidgetProvider")
                sendBroadcast(intent)
                result.success(true)
            }
            "openNativeEcMall" -> {
                // When the SDK is not initialized, nothing opens but the call still succeeds with
                // null.
                if (EcMallSdk.isInitialized()) {
                    ecMallManager.openMall()
                }
                result.success(null)
            }
            "initNativeEcMall" -> {
                // attach is called before initialize on every call to this method.
                EcMallSdk.attach(this)
                EcMallSdk.initialize()
                result.success(null)
            }
            "openMediaPicker" -> {
                val arguments = call.arguments as? Map<*, *>
                // Missing or wrongly typed arguments fall back to defaults: isMultiple is false,
                // mediaType is null and maxAssets is -1. This branch sends no reply itself; the
                // result object is handed to MediaPickerUtil.
                val isMultiple = arguments?.get("isMultiple") as? Boolean ?: false
                val mediaType = arguments?.get("mediaType") as? Int
                val maxAssets = arguments?.get("maxAssets") as? Int ?: -1
                MediaPickerUtil.openPicker(this, isMultiple, mediaType, maxAssets, result)
            }
            else -> result.notImplemented()
        }
    }

    private fun setupScreenShotObserver() {
        screenShotHelper = ScreenshotObserver(this)
        screenShotHelper?.setPermissionListener(object: ScreenshotObserver.PermissionListener {
            override fun requestPermission() {
                if (permissionRequesting) return
                permissionRequesting = true
                // Posted to the main looper because Flutter channel calls must run on the platform
                // thread, and the listener's calling thread is not known here.
                Handler(Looper.getMainLooper()).post {
                    commonChannel?.invokeMethod("requestPermissionStorage", true, object: MethodChannel.Result {
                        override fun success(result: Any?) {
                            // Only a Boolean true retries the pending query; false or any
                            // non-Boolean reply just clears the flag.
                            if (result is Boolean) {
                                if (result) {
                                    screenShotHelper?.retryPendingQuery()
                                }
                            }
                            permissionRequesting = false
                        }

                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                            permissionRequesting = false
                        }

                        override fun notImplemented() {
                            permissionRequesting = false
                        }
                    })
                }
            }
        })
        screenShotHelper?.setScreenShotListener(object: ScreenshotObserver.ScreenshotListener {
            override fun onScreenshot(imgPath: String) {
                if (!imgPath.isNullOrEmpty()) {
                    var reservePath = ""
                    // Builds an alternate spelling of the same path as a fallback, for example
                    // "/storage/emulated/0/Pictures/a.png" becomes
                    // "/storage/sdcard0/Pictures/a.png". Paths with neither prefix get no usable
                    // fallback.
                    if (imgPath.startsWith("/storage/emulated/0/")) {
                        reservePath = imgPath.replace(
                            "/storage/emulated/0/", "/storage/sdcard0/")
                    } else if (imgPath.startsWith("/storage/sdcard0/")) {
                        reservePath = imgPath.replace(
                            "/storage/sdcard0/", "/storage/emulated/0/")
                    }

                    // Decoding and compression run on the IO dispatcher; if neither path decodes
                    // to a bitmap, nothing is sent to Dart.
                    CoroutineScope(Dispatchers.IO).launch {
                        val bitmap = BitmapFactory.decodeFile(imgPath)
                            ?: BitmapFactory.decodeFile(reservePath)
                            ?: return@launch

                        val byteArrayOutputStream = ByteArrayOutputStream()
                        // PNG is lossless, so the quality value of 100 has no effect on the bytes
                        // produced.
                        bitmap.compress(
                            Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                        val byteArray = byteArrayOutputStream.toByteArray()
                        // Switches back to the main thread before calling the channel.
                        withContext(Dispatchers.Main) {
                            commonChannel?.invokeMethod("screenShotTook", mapOf("image" to byteArray))
                        }
                    }
                }
            }
        })
    }

    private fun handleSettingCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setBadge" -> {
                // Expects a map whose "badgeNum" is an Int; any other shape throws
                // ClassCastException before a reply is sent.
                val arguments = call.arguments as Map<*, *>
                BadgeUtils.setBadgeCount(this, arguments["badgeNum"] as Int)
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 10001 is routed to MediaPickerUtil; other results go only to the
        // superclass.
        if (requestCode == 10001) {
            MediaPickerUtil.handleActivityResult(this, resultCode, data)
        }
    }

    override fun onStart() {
        super.onStart()
        // Privacy consent is checked on every start, so observing begins at the first start after
        // consent is given.
        if (AppConfigStore.isPrivacyAgreed()) {
            screenShotHelper?.startObserving()
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops observing whenever the activity is no longer visible; onDestroy stops it again.
        screenShotHelper?.stopObserving()
    }
}
