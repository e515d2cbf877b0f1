// Stand-in for Tencent COS's image audit request (see CIService): the images to audit.
package com.tencent.cos.xml.model.ci.audit;

import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.tag.audit.post.PostImagesAudit;
import java.util.ArrayList;
import java.util.List;

public class PostImagesAuditRequest extends CosXmlRequest {
  public final List<PostImagesAudit.ImagesAuditInput> images = new ArrayList<>();

  public PostImagesAuditRequest(String bucket) {}

  public void addImage(PostImagesAudit.ImagesAuditInput image) {
    images.add(image);
  }
}
