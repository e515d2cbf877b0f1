package app.mmkv.plugin

import android.annotation.SuppressLint
import android.content.Context
import com.tencent.mmkv.MMKV
import io.flutter.embedding.engine.plugins.FlutterPlugin
import org.koin.core.context.GlobalContext

/**
 * FlutterMMKVPlugin
 */
class MmkvPlugin : FlutterPlugin {
    @SuppressLint("StaticFieldLeak")
    companion object {
        /**
         * Runs once, on first companion access, so the root scope must already hold a Context
         * before openMmkv.
         */
        init {
            MMKV.initialize(getContext())
        }

        // Application context resolved from the root scope of the global container.
        private fun getContext(): Context {
            return GlobalContext.get().get<Context>()
        }

        fun openMmkv(mmapId: String) : MMKV {
            // Multi-process mode lets other processes open the same ID concurrently.
            val mode = MMKV.MULTI_PROCESS_MODE

            // open or create a MMKV
            return MMKV.mmkvWithID(mmapId, mode)      
        }

        // The multi flag is ignored; instances are always opened in multi-process mode.
        fun openMmkv(mmapId: String, multi: Boolean?) : MMKV {
            return openMmkv(mmapId)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
