/*
 * Bridges widget creation between Flutter and native code over two method channels. The create
 * channel receives createWidget calls, parses their arguments as JSON into a widget model and
 * hands it to WidgetPinner. The status channel carries creation status back to Flutter. Both setup
 * methods need a FlutterEngine; until setupStatusChannel has run, sendStatus does nothing.
 */
package com.fenlavo.suki

import android.os.Handler
import android.os.Looper
import app.log.AppLogger
import app.widget.WidgetPinner
import com.fenlavo.suki.appwidget.model.BaseWidgetModel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter 侧到 Native 的小组件创建通道封装
 */
object WidgetChannel {
    var createChannel: MethodChannel? = null
    var statusChannel: MethodChannel? = null

    /**
     * 处理 Flutter 侧的创建小组件调用。
     */
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "createWidget") {
            AppLogger.log("createWidget", call.arguments.toString())
            val model = BaseWidgetModel.fromJson(call.arguments.toString())
            WidgetPinner.instance.pinWidget(model)
            // The outcome reaches Flutter as a status; the call itself is answered here.
            result.success(null)
            return
        }
        // Any other method name is reported back to the Dart caller as unimplemented.
        result.notImplemented()
    }

    /**
     * 将创建状态发送给 Flutter 侧。
     */
    fun sendStatus(status: CreateWidgetStatus) {
        statusChannel?.invokeMethod("createWidgetStatus", status.value)
    }

    /**
     * 初始化状态回传通道。
     */
    fun setupStatusChannel(flutterEngine: FlutterEngine) {
        this.statusChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "app.suki/widget/sendStatus")
    }

    /**
     * 初始化 MethodChannel 并注册处理器。
     */
    fun setupCreateChannel(flutterEngine: FlutterEngine) {
        this.createChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "app.suki/widget/create")
        this.createChannel!!.setMethodCallHandler { call, result ->
            this.onMethodCall(call, result)
        }
    }

    /**
     * 在主线程回传创建状态。
     */
    fun postStatus(status: CreateWidgetStatus) {
        // Flutter channels must be invoked on the platform main thread, so a status produced on
        // another thread is posted to the main looper first.
        Handler(Looper.getMainLooper()).post { sendStatus(status) }
    }
}
