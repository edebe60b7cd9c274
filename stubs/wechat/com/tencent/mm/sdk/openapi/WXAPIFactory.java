// Stand-in for the WeChat SDK (billing and sign-in, not rebuilt): WeChat is not installed, so
// registering fails and no request is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	/** The app id last asked to be registered (what WeChat would see). */
	public static String registerAsked;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registerAsked = appId;
				return false;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
