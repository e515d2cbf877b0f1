package top.brimetor.cf_asset_picker.engine

import android.net.Uri
import androidx.fragment.app.Fragment
import com.luck.picture.lib.engine.CropFileEngine
import com.luck.picture.lib.utils.DateUtils
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * Opens the crop screen for the picked image; the cropped file goes into [sandboxPath].
 */
class ImageFileCropEngine(private val sandboxPath: String) : CropFileEngine {
    override fun onStartCrop(fragment: Fragment, srcUri: Uri, destinationUri: Uri, dataSource: ArrayList<String>, requestCode: Int) {
        val destination = Uri.fromFile(File(sandboxPath, DateUtils.getCreateFileName("CROP_") + ".jpg"))
        UCrop.of(srcUri, destination).start(fragment.requireActivity(), fragment, requestCode)
    }
}
