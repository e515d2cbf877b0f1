/*
 * Receives the outcome of a multi-image audit and replies once on the pending channel result, then
 * clears the slot. On success it sends one entry per job with score, object key and result; on
 * failure it sends an empty jobId and the exception message. Both outcomes go through success,
 * never through the channel's error path.
 */
package cf.upload

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.ci.audit.PostImagesAuditResult
import util.ScoreCalculator

class BatchAuditListener : CosXmlResultListener {

    override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
        clientException?.printStackTrace() ?: serviceException!!.printStackTrace()
        // The client exception wins when both are set, and a missing message becomes an empty
        // string.
        val error = when {
            clientException != null -> {
                clientException.printStackTrace()
                clientException.message.orEmpty()
            }
            else -> {
                serviceException?.printStackTrace()
                serviceException?.message.orEmpty()
            }
        }

        AuditService.pendingResult?.success(mapOf("jobId" to "", "error" to error))
        AuditService.pendingResult = null
    }

    override fun onSuccess(request: CosXmlRequest, cosResult: CosXmlResult) {
        val result = cosResult as PostImagesAuditResult
        // Entries keep the order of the response's job list, and the object key lets the caller
        // match each entry to a path.
        val results = result.postImagesAuditJobResponse.jobsDetail!!.map {
            mapOf(
                "score" to ScoreCalculator.calculateScore(it),
                "url" to it.`object`,
                "result" to it.result,
                "error" to ""
            )
        }

        AuditService.pendingResult?.success(
            mapOf(
                "result" to results,
                "requestId" to result.postImagesAuditJobResponse.requestId,
                "error" to ""
            )
        )
        AuditService.pendingResult = null
    }
}
