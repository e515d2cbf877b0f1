/*
 * Builds audit request models from a Dart argument map. The required first argument picks the
 * model, then fill copies the shared credential and bucket fields onto it.
 */
package util

import com.example.cf_upload.model.BaseDataMode
import com.example.cf_upload.model.BatchImageData
import com.example.cf_upload.model.ImageCheckData
import com.example.cf_upload.model.TxtCheckData

/** Reads the audit calls' arguments, keyed by the models' member names; null when a required key is missing. */
object RequestParser {
    fun parseImageCheck(arguments: Map<*, *>): ImageCheckData? =
        (arguments["filePath"] as? String)?.let { fill(arguments, ImageCheckData(it)) }

    fun parseTextCheck(arguments: Map<*, *>): TxtCheckData? =
        (arguments["content"] as? String)?.let { fill(arguments, TxtCheckData(it)) }

    fun parseImageBatch(arguments: Map<*, *>): BatchImageData? =
        (arguments["filePath"] as? List<*>)?.let { paths -> fill(arguments, BatchImageData(paths.map { it.toString() })) }

    /**
     * return null inside apply leaves fill itself, since apply is inline. Any missing or mistyped
     * required key therefore makes the whole parse null.
     */
    private fun <T : BaseDataMode> fill(arguments: Map<*, *>, data: T): T? = data.apply {
        secretId = arguments["secretId"] as? String ?: return null
        secretKey = arguments["secretKey"] as? String ?: return null
        token = arguments["token"] as? String ?: return null
        // startTime is optional and kept as whatever Number arrived.
        startTime = arguments["startTime"] as? Number
        // Any Number is accepted, so a Dart int that arrives as Int still becomes a Long.
        expiredTime = (arguments["expiredTime"] as? Number)?.toLong() ?: return null
        bucketRegion = arguments["bucketRegion"] as? String ?: return null
        bucketName = arguments["bucketName"] as? String ?: return null
    }
}
