/*
 * Groups the picker options: which media kinds may be chosen, crop, compress and edit toggles,
 * selection counts, size and duration limits, and GIF, live-photo and camera display. Most fields
 * are var, so they can be adjusted after construction. needLivePhoto and showCamera are val and
 * stay fixed once the object is built.
 */
package top.brimetor.cf_asset_picker.entity

import com.luck.picture.lib.config.SelectMimeType

/**
 * chooseMode defaults to the image-only mode returned by SelectMimeType.ofImage(). The trailing
 * note lists the kinds it can hold.
 */
data class ConfigEntity (var chooseMode: Int = SelectMimeType.ofImage(),//image,video,audio,all
                         var isCrop: Boolean = false,
                         var isCompress: Boolean = false,
                         var selectCameraMode: Int = 1,
                         var isEdit: Boolean = false,
                         var isOriginalControl: Boolean = false,
                         var maxSelectNum: Int = 9,
                         var selectMaxImageSize: Long = 20480L,
                         var selectMaxVideoSize: Long = 307200L,
                         var selectMaxDurationSecond: Int = 0,
                         var maxVideoSelectNum: Int = 9,
                         var isGif: Boolean = false,
                         val needLivePhoto: Boolean = false,
                         val showCamera: Boolean = true)
