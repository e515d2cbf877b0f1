/*
 * Wraps an empty FrameLayout as a Flutter platform view. Construction reads an optional nativeId
 * from map-shaped creation args, then builds the layout; getView returns it to Flutter and dispose
 * removes its children.
 */
package platform.view

import android.content.Context
import android.widget.FrameLayout
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 示例 PlatformView：基于 Android View（FrameLayout）。
 *
 * creationParams:
 * - nativeId: String?
 */
class FrameLayoutPlatformView(
  private val context: Context,
  viewId: Int,
  binaryMessenger: BinaryMessenger,
  args: Any?,
) : PlatformView, MethodChannel.MethodCallHandler {

  private val nativeId: String?
  private lateinit var view: FrameLayout

  init {
    // Non-map args, including null, yield null params, so nativeId becomes null instead of a cast
    // failure.
    val params = args as? Map<*, *>
    nativeId = (params?.get("nativeId"))?.toString()
    view = createView(params)
  }

  fun createView(params: Map<*, *>?): FrameLayout {
    val root = FrameLayout(context)
    view = root
    return root
  }

  override fun getView(): FrameLayout = view

  override fun dispose() {
    view.removeAllViews()
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {}
}
