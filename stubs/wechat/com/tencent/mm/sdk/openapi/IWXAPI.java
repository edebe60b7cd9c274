// Stand-in for the WeChat SDK (billing and sign-in, not rebuilt): the API handle.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
