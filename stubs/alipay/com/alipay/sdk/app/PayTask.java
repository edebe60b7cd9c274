// Stand-in for the Alipay SDK (billing, not rebuilt): always answers unpaid (Alipay not installed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={支付宝未安装};result={}";
	}
}
