// Stand-in for Tencent COS's result base (see CIService).
package com.tencent.cos.xml.model;

public abstract class CosXmlResult {}
