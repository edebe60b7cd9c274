/*
 * Covers sign-in, refused sign-in, registration, password reset and the agreement page. The tests
 * drive real activities through the AppTest helpers against the in-process server, whose tables
 * they read and edit directly. Each test starts from a reset server, and server.garbled names the
 * actions whose replies are unreadable until it is cleared.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.gh.ts.GhNoticeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import myapp.MyApp;
import platform.PlatformServer;

public class AccountEntryTest extends AppTest {

	@Test
	public void signInOpensMainAndReportsPositionWhileOnDuty() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android starts the service MyApp asks for
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GhNoticeService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the start request, so the test builds the service from that
		// intent and runs onCreate and onStartCommand itself.
		Robolectric.buildService(GhNoticeService.class, started).create().startCommand(0, 1);

		MainActivity main = signIn("13800000001", "123456");

		MyApp m = (MyApp) app;
		assertTrue(m.work);
		waitFor(() -> "1".equals(main.getuse()));
		// The first report carries the position that moveTo set before each test.
		assertEquals("113.27", server.find("clerks", "clerkid", "1").optString("lng"));
		// the clerk moves; on duty, the service reports the position every report_time (60) seconds
		moveTo(23.2, 113.3);
		// waitFor advances the main looper one second per round, so a 60-second report interval
		// arrives in about 60 of its 300 rounds.
		waitFor(() -> "23.2".equals(server.find("clerks", "clerkid", "1").optString("lat")));
		assertEquals("113.3", server.find("clerks", "clerkid", "1").optString("lng"));
		// The reported fix is also kept in the ghts preferences.
		assertEquals("23.2", app.getSharedPreferences("ghts", 0).getString("lat", ""));
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = login("13800000001", "654321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
		// Nothing is started, so the user stays on the login page.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheSignInCanBeTriedAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = login("13800000001", "123456");
		// The toast is already shown when click returns, so no wait is needed here.
		assertEquals("请检查网络状态", ShadowToast.getTextOfLatestToast());
		// Restoring the saved network info lets the same page's button succeed on a second tap.
		shadowOf(cm).setActiveNetworkInfo(network);
		click(login.findViewById(R.id.button1));
		waitForNext(login, MainActivity.class);
	}

	@Test
	public void unreachableServerShowsTimeout() throws Exception {
		int port = server.port();
		// Stopping the server makes the address in ps.web unreachable; the port is kept so that
		// the replacement listens where the app already points.
		server.stop();
		try {
			login("13800000001", "123456");
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("请求网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			// Rebuilt in finally so that later tests still get a server even if the assertion
			// fails.
			server = new PlatformServer(port, "stubs/server/platform/data.json");
		}
	}

	@Test
	public void registerWithSmsCodeThenSignedIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View link = login.findViewById(R.id.tv_register);
		// The link is not visible right after setup, so the test waits for it before tapping.
		waitFor(() -> link.getVisibility() == View.VISIBLE);
		click(link);
		RegisterActivity register = next(login, RegisterActivity.class);
		// a phone already registered, then a reply that is not JSON: each is shown, and the code can be asked again
		type(register, R.id.tv_phone, "13800000001");
		click(register.findViewById(R.id.tv_getyan));
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		server.garbled.add("regVerifi");
		click(register.findViewById(R.id.tv_getyan));
		waitFor(() -> "数据异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		server.garbled.clear();
		type(register, R.id.tv_phone, "13900000009");
		click(register.findViewById(R.id.tv_getyan));
		// server.sms records each code sent, keyed by phone number.
		waitFor(() -> server.sms.containsKey("13900000009"));

		// Picks a code that surely differs from the one sent: "111111" if the real code is
		// "000000", and "000000" otherwise.
		type(register, R.id.tv_yancode, "000000".equals(server.sms.get("13900000009")) ? "111111" : "000000");
		// The password holds &, =, +, space and %, which would split or alter a form body unless
		// each value is URL-encoded.
		type(register, R.id.tv_code, "a&b=c+d %1");
		click(register.findViewById(R.id.tv_goregister));
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.tv_yancode, server.sms.get("13900000009"));
		click(register.findViewById(R.id.tv_goregister));
		waitForNext(register, MainActivity.class);
		assertTrue(server.find("clerks", "phone", "13900000009").optBoolean("online"));
		// The stored password must match the typed one character for character.
		assertEquals("a&b=c+d %1", server.find("clerks", "phone", "13900000009").optString("password"));
	}

	@Test
	public void forgotPasswordThenNewPasswordSignsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(R.id.tv_forgetpwd));
		ForgetPwdActivity forget = next(login, ForgetPwdActivity.class);
		type(forget, R.id.tv_phonenum, "13800000001");
		click(forget.findViewById(R.id.tv_getyan));
		waitFor(() -> server.sms.containsKey("13800000001"));
		type(forget, R.id.et_yancode, server.sms.get("13800000001"));
		click(forget.findViewById(R.id.commit));
		ResetPwdActivity reset = waitForNext(forget, ResetPwdActivity.class);

		// the confirmation typed first
		type(reset, R.id.et_renewpwd, "new&pass 2");
		// Commit must be enabled whichever field was filled first.
		type(reset, R.id.tv_newpwd, "new&pass 1");
		assertTrue(reset.findViewById(R.id.commit).isClickable());
		click(reset.findViewById(R.id.commit));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Mismatched entries are refused with an alert, not a toast.
		assertEquals("两次输入的密码不一致", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		type(reset, R.id.et_renewpwd, "new&pass 1");
		click(reset.findViewById(R.id.commit));
		waitForNext(reset, LoginActivity.class);

		// The old password must now be refused.
		login("13800000001", "123456");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录失败:账号或密码错误", ShadowToast.getTextOfLatestToast());
		MainActivity main = signIn("13800000001", "new&pass 1");
		// the main screen's own calls carry the new password too
		waitFor(() -> "1".equals(main.getuse()));
	}

	@Test
	public void agreementShownFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(R.id.yinsi));
		XieYiActivity xieyi = next(login, XieYiActivity.class);
		WebView web = xieyi.findViewById(R.id.webView1);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The agreement text is loaded into the web view as data with a base URL.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("配送用户协议"));
	}
}
