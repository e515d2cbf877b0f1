package app.badge

/**
 * One picked file as Dart reads it; the field names are the JSON keys.
 */
data class FileResult(
    val filePath: String,
    val fileCreateTime: Long?,
    val fileType: String,
    val thumbData: ByteArray?
)
