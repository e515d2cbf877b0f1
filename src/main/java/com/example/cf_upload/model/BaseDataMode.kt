package com.example.cf_upload.model

/** The COS bucket and the temporary credentials every audit call carries. */
open class BaseDataMode {
    var secretId = ""
    var secretKey = ""
    var token = ""
    var startTime: Number? = null
    var expiredTime = 0L
    var bucketRegion = ""
    var bucketName = ""
}

/** One image to audit: its object key in the bucket. */
class ImageCheckData(val filePath: String) : BaseDataMode()

/** A text to audit. */
class TxtCheckData(val content: String) : BaseDataMode()

/** Several images to audit in one job. */
class BatchImageData(val filePath: List<String>) : BaseDataMode()
