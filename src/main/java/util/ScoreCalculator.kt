/*
 * Reads an image audit job's score off its detail, unchanged.
 */
package util

import com.tencent.cos.xml.model.ci.audit.PostImagesAuditResult

object ScoreCalculator {
    /** The score the audit gave the image. */
    fun calculateScore(detail: PostImagesAuditResult.JobsDetail): Int = detail.score
}
