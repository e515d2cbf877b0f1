// Stand-in for Tencent COS's service exception (see CIService).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
  public CosXmlServiceException(String message) {
    super(message);
  }
}
