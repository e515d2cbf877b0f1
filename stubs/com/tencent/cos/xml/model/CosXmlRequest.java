// Stand-in for Tencent COS's request base (see CIService).
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {}
