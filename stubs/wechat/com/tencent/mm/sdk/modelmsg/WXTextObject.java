// Stand-in for the WeChat SDK (sharing, not rebuilt): a text message object, plain data.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {
	public String text;
}
