// Stand-in for Tencent COS's CI (content audit) service: its calls go to Tencent Cloud, which can't be reached here, so
// each request fails on a worker thread with a client exception "service unreachable". A test may set the service's
// verdict (`verdict`, `score`): then each image of a request, or the text, gets that result, with a new job id.
package com.tencent.cos.xml;

import android.content.Context;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.ci.audit.PostImagesAuditRequest;
import com.tencent.cos.xml.model.ci.audit.PostImagesAuditResult;
import com.tencent.cos.xml.model.ci.audit.PostTextAuditRequest;
import com.tencent.cos.xml.model.ci.audit.TextAuditResult;
import com.tencent.cos.xml.model.tag.audit.post.PostImagesAudit;
import com.tencent.qcloud.core.auth.StaticCredentialProvider;
import java.util.UUID;
import java.util.function.Supplier;

public class CIService {
  public static volatile String verdict;
  public static volatile int score;

  /**
   * The context, config and credentials are all dropped here, unlike the COS SDK, which uses them
   * to sign each request and send it to the region's endpoint.
   */
  public CIService(Context context, CosXmlServiceConfig config, StaticCredentialProvider credentials) {}

  public void postImagesAuditAsync(PostImagesAuditRequest request, CosXmlResultListener listener) {
    answer(request, listener, () -> {
      PostImagesAuditResult result = new PostImagesAuditResult();
      result.postImagesAuditJobResponse.requestId = UUID.randomUUID().toString();
      for (PostImagesAudit.ImagesAuditInput image : request.images) {
        PostImagesAuditResult.JobsDetail detail = new PostImagesAuditResult.JobsDetail();
        detail.object = image.object;
        detail.result = verdict;
        detail.score = score;
        result.postImagesAuditJobResponse.jobsDetail.add(detail);
      }
      return result;
    });
  }

  public void postTextAuditAsync(PostTextAuditRequest request, CosXmlResultListener listener) {
    answer(request, listener, () -> {
      TextAuditResult result = new TextAuditResult();
      result.textAuditJobResponse.jobsDetail.jobId = "st" + UUID.randomUUID().toString().replace("-", "");
      result.textAuditJobResponse.jobsDetail.result = verdict;
      return result;
    });
  }

  private void answer(CosXmlRequest request, CosXmlResultListener listener, Supplier<CosXmlResult> result) {
    new Thread(() -> {
      // A null verdict makes every request fail with only a client exception and a null service
      // exception, whatever the request holds.
      if (verdict == null) listener.onFail(request, new CosXmlClientException("service unreachable"), null);
      else listener.onSuccess(request, result.get());
    }).start();
  }
}
