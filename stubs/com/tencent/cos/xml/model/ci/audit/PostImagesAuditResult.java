// Stand-in for Tencent COS's image audit result (see CIService): one job detail per image.
package com.tencent.cos.xml.model.ci.audit;

import com.tencent.cos.xml.model.CosXmlResult;
import java.util.ArrayList;
import java.util.List;

public class PostImagesAuditResult extends CosXmlResult {
  public final JobResponse postImagesAuditJobResponse = new JobResponse();

  public static class JobResponse {
    public final List<JobsDetail> jobsDetail = new ArrayList<>();
    public String requestId;
  }

  public static class JobsDetail {
    public String object;
    public String result;
    public int score;
  }
}
