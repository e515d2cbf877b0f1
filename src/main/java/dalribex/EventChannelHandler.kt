/*
 * Base for handlers that push native events to Flutter over one EventChannel. Each listener's
 * onListen arguments, turned into a string, key its sink in an insertion-ordered map. sendEvent
 * delivers to one key, or to every sink in order when the token is null. dispose detaches the
 * stream handler and drops all sinks.
 */
package dalribex

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink

abstract class EventChannelHandler(binding: FlutterPlugin.FlutterPluginBinding, channel: String) :
    EventChannel.StreamHandler {
    private val eventChannel = EventChannel(binding.binaryMessenger, channel).also {
        it.setStreamHandler(this)
    }

    val context: Context = binding.applicationContext

    val sinks by lazy { createSinks() }

    private companion object {
        fun createSinks(): MutableMap<String, EventSink> = LinkedHashMap<String, EventSink>()
    }

    //发送事件
    fun sendEvent(token: String?, data: Any) {
        if (token != null) {
            sinks[token]?.success(data)
        } else {
            sinks.forEach {
                it.value.success(data)
            }
        }
    }

    fun dispose(binding: FlutterPlugin.FlutterPluginBinding) {
        eventChannel.setStreamHandler(null)
        sinks.clear()
    }

    override fun onCancel(arguments: Any?) {
        // Arguments are keyed through toString(), so a null argument maps to the key "null" here
        // and in onListen.
        sinks.remove(arguments.toString())?.endOfStream()
    }

    override fun onListen(arguments: Any?, events: EventSink?) {
        events ?: return
        sinks[arguments.toString()] = events
    }
}
