/*
 * Holds one media item's metadata (identity, type code, size, duration, orientation, dates,
 * location, MIME type, file paths and live-photo flag) as an immutable value, and flattens it into
 * a string-keyed map. @Keep keeps the class from being stripped or renamed by code shrinking.
 */
package top.brimetor.cf_asset_picker.entity

import androidx.annotation.Keep

/**
 * 媒体资源数据类
 */
@Keep
data class AssetEntity(
    val id : String,
    val typeInt : Int,
    val width : Int,
    val height : Int,
    val duration : Long = 0,
    val orientation : Int = 0,
    val isFavorite : Boolean = false,
    val title : String? = null,
    val createDateSecond : Long? = null,
    val modifiedDateSecond : Long? = null,
    val relativePath : String? = null,
    val latitude : Double? = null,
    val longitude : Double? = null,
    val mimeType : String? = null,
    val subtype : Int = 0,
    val path : String = "",
    val specialPath : String = "",
    val isLivePhotoAsset : Boolean = false
){
    /**
     * Each key is spelled exactly like its property. Nullable fields are kept as entries with a
     * null value rather than dropped, so the map always holds all 18 keys.
     */
    fun toJson(): Map<String, Any?> {
        return mapOf(
            "id" to id,
            "typeInt" to typeInt,
            "width" to width,
            "height" to height,
            "duration" to duration,
            "orientation" to orientation,
            "isFavorite" to isFavorite,
            "title" to title,
            "createDateSecond" to createDateSecond,
            "modifiedDateSecond" to modifiedDateSecond,
            "relativePath" to relativePath,
            "latitude" to latitude,
            "longitude" to longitude,
            "mimeType" to mimeType,
            "subtype" to subtype,
            "path" to path,
            "specialPath" to specialPath,
            "isLivePhotoAsset" to isLivePhotoAsset
        )
    }
}
