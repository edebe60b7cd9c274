/*
 * Sends a request built from a string map on a fresh thread for each call and hands the reply to
 * the callback. getInstance lazily creates one shared instance that keeps no per-request state, so
 * concurrent calls do not share data.
 */
package utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步请求：type 2 为表单POST。回调在子线程中执行
 */
public class RequestManager {
	private static RequestManager instance;

	public interface ReqCallBack<T> {
		void onReqSuccess(T result);

		void onReqFailed(String errorMsg);
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void requestAsyn(final String url, final int type, final HashMap<String, String> params, final ReqCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Only values are URL-encoded and each pair starts with an ampersand, so {a:
					// "x&y"} yields "&a=x%26y".
					body.append('&').append(e.getKey()).append('=').append(encode(e.getValue()));
				}
				String result = type == 2 ? HttpUtils.doPost(url, body.toString()) : HttpUtils.doGet(url + body);
				// Only the exact reply "timeout" counts as failure; any other reply, null
				// included, goes to onReqSuccess.
				if ("timeout".equals(result)) {
					callBack.onReqFailed(result);
				} else {
					callBack.onReqSuccess(result);
				}
			}
		}.start();
	}

	/**
	 * The fallback never runs in practice, because the Java platform guarantees that UTF-8 is
	 * supported.
	 */
	private static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s;
		}
	}
}
