package top.brimetor.cf_asset_picker.engine

import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener
import com.luck.picture.lib.utils.DateUtils
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * Edits a picked image on the crop screen; the edited file goes into [sandboxPath].
 */
class MeOnMediaEditInterceptListener(private val sandboxPath: String) : OnMediaEditInterceptListener {
    override fun onStartMediaEdit(fragment: Fragment, currentLocalMedia: LocalMedia, requestCode: Int) {
        val path = currentLocalMedia.availablePath
        val source = if (PictureMimeType.isContent(path)) Uri.parse(path) else Uri.fromFile(File(path))
        val destination = Uri.fromFile(File(sandboxPath, DateUtils.getCreateFileName("EDIT_") + ".jpg"))
        UCrop.of(source, destination).start(fragment.requireActivity(), fragment, requestCode)
    }
}
