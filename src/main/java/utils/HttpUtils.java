/*
 * Both GET and POST go through one method; a non-null body makes the request a POST. A reply body
 * is read whether the status succeeded or failed. On any IOException the result is "timeout",
 * which JSON parsing in callers rejects, so they fall into their error paths.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步HTTP请求（在子线程中调用）。返回响应内容；网络不通或超时返回 "timeout"，从不返回null
 */
public class HttpUtils {
	/**
	 * Applies to both connecting and reading, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	public static String doGet(String url) {
		return request(url, null);
	}

	/** body 为调用方拼好的 "&k=v..." 表单串，不再编码 */
	public static String doPost(String url, String body) {
		return request(url, body);
	}

	private static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// For status 400 and above the error stream is read, so the server's error body is
			// returned in place of an exception.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				// Some failed responses have no error stream; an empty string is returned then.
				return "";
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1; ) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			return "timeout";
		} finally {
			if (conn != null) {
				// The connection is released on every path, including the "timeout" return.
				conn.disconnect();
			}
		}
	}
}
