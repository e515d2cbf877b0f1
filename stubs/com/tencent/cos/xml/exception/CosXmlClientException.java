// Stand-in for Tencent COS's client exception (see CIService).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
  public CosXmlClientException(String message) {
    super(message);
  }
}
