// Stand-in for Tencent COS's single-object recognition request (see CIService).
package com.tencent.cos.xml.model.ci;

import com.tencent.cos.xml.model.CosXmlRequest;

public class SensitiveContentRecognitionRequest extends CosXmlRequest {
  public SensitiveContentRecognitionRequest(String bucket, String key) {}
}
