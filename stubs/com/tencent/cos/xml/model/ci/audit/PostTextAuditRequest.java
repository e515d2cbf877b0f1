// Stand-in for Tencent COS's text audit request (see CIService): the Base64 text to audit.
package com.tencent.cos.xml.model.ci.audit;

import com.tencent.cos.xml.model.CosXmlRequest;

public class PostTextAuditRequest extends CosXmlRequest {
  public String content;

  public PostTextAuditRequest(String bucket) {}
}
