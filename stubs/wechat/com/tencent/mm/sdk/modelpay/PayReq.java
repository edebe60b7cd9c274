// Stand-in for the WeChat SDK (billing, not rebuilt): a payment request, plain data.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
