// Stand-in for Tencent COS's image audit body (see CIService): one input per image.
package com.tencent.cos.xml.model.tag.audit.post;

public class PostImagesAudit {
  public static class ImagesAuditInput {
    public String object;
    public String dataId;
    public int interval;
    public int maxFrames;
  }
}
