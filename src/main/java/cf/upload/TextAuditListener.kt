/*
 * Handles the reply to a text audit and answers the pending channel result once with result, jobId
 * and error, then clears the slot. Failures come back as success maps with result "-1" and an
 * empty jobId, so the caller must check the error field rather than wait for a channel error.
 */
package cf.upload

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.ci.audit.TextAuditResult

class TextAuditListener : CosXmlResultListener {

    override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
        // The client exception comes first, and orEmpty below turns a missing message into an
        // empty string.
        val error = if (clientException != null) {
            clientException.printStackTrace()
            clientException.message
        } else {
            serviceException?.printStackTrace()
            serviceException?.message
        }
        AuditService.pendingResult?.success(
            mapOf(
                "result" to "-1",
                "jobId" to "",
                "error" to error.orEmpty()
            )
        )
        AuditService.pendingResult = null
    }

    override fun onSuccess(request: CosXmlRequest, cosResult: CosXmlResult) {
        val result = cosResult as TextAuditResult
        AuditService.pendingResult?.success(
            mapOf(
                "result" to result.textAuditJobResponse.jobsDetail.result,
                "jobId" to result.textAuditJobResponse.jobsDetail.jobId,
                "error" to ""
            )
        )
        AuditService.pendingResult = null
    }
}
