// Stand-in for Tencent COS's text audit result (see CIService): the job's id and verdict.
package com.tencent.cos.xml.model.ci.audit;

import com.tencent.cos.xml.model.CosXmlResult;

public class TextAuditResult extends CosXmlResult {
  public final JobResponse textAuditJobResponse = new JobResponse();

  public static class JobResponse {
    public final JobsDetail jobsDetail = new JobsDetail();
  }

  public static class JobsDetail {
    public String jobId;
    public String result;
  }
}
