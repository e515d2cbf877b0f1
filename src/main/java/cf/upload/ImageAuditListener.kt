/*
 * Handles the reply to a single-image audit and answers the pending channel result once with
 * score, result, url and error, then clears the slot. The ImageCheckData it was built with
 * supplies the url, so each reply echoes the caller's path even when the service returns nothing
 * usable. Failures and unexpected responses both come back as success maps with score 0 and result
 * "-1", differing only in the error text.
 */
package cf.upload

import com.example.cf_upload.model.ImageCheckData
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.ci.audit.PostImagesAuditResult
import util.ScoreCalculator

class ImageAuditListener(private val data: ImageCheckData) : CosXmlResultListener {

    override fun onFail(request: CosXmlRequest?, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
        // The client exception is preferred when both are present, and a null message becomes an
        // empty string.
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

        AuditService.pendingResult?.success(
            mapOf(
                "score" to 0,
                "result" to "-1",
                "url" to data.filePath,
                "error" to error
            )
        )
        AuditService.pendingResult = null
    }

    override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
        when {
            // Only a PostImagesAuditResult holding exactly one job counts as a match; zero jobs or
            // several jobs fall through to the "unknown" reply.
            result is PostImagesAuditResult && result.postImagesAuditJobResponse.jobsDetail.size == 1 -> {
                val detail = result.postImagesAuditJobResponse.jobsDetail[0]
                val score = ScoreCalculator.calculateScore(detail)

                AuditService.pendingResult?.success(
                    mapOf(
                        "score" to score,
                        "result" to detail.result,
                        "url" to data.filePath,
                        "error" to ""
                    )
                )
            }
            else -> {
                AuditService.pendingResult?.success(
                    mapOf(
                        "score" to 0,
                        "result" to "-1",
                        "url" to data.filePath,
                        "error" to "unknown"
                    )
                )
            }
        }
        AuditService.pendingResult = null
    }
}
