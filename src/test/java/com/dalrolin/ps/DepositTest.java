/*
 * Walks clerk 1 from the banner on the new-task list to the deposit screen. It then checks the
 * pay-method popup, the payment rows recorded on the server and the deposit-rule page. No payment
 * completes in these tests: the first expects both attempts stored unpaid with is_Bond left at
 * "0", and the second expects error toasts.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fragment.Fg1;
import fragment.FootableFragment;

public class DepositTest extends AppTest {

	/** From the new-task list's banner to the deposit screen of clerk 1, who has not paid it. */
	static RechargeActivity openDeposit() {
		MainActivity main = signIn("13800000001", "123456");
		FootableFragment ff = child(fragment(main, Fg1.class), FootableFragment.class);
		View banner = ff.getView().findViewById(R.id.ll_baozhengjin);
		// The banner is not visible at setup, so the test waits for it before tapping.
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		click(banner);
		return next(main, RechargeActivity.class);
	}

	/** Taps 充值 and waits for the pay-method popup. */
	static View payPopup(RechargeActivity recharge) {
		// The popup shown before the tap is remembered, so the wait ends only when a new popup
		// appears and not on one left from an earlier attempt.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(recharge.findViewById(R.id.recharge));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void wechatAndAlipayAnswerUnpaidAndNothingIsMarkedPaid() throws Exception {
		RechargeActivity recharge = openDeposit();
		assertEquals("还需要充值100.00元", text(recharge.getWindow().getDecorView(), R.id.tv_needrecharge));

		// WeChat chosen: the stand-in (not installed) sends nothing
		View pop = payPopup(recharge);
		assertEquals("100.00", text(pop, R.id.tv_paymoney));
		ListView methods = pop.findViewById(R.id.listview);
		assertEquals("支付宝", text(methods.getAdapter().getView(0, null, methods), R.id.tv_paytype));
		// Selects row 1, the second method; a fresh view of that row must then show the checked
		// radio icon.
		methods.performItemClick(null, 1, 1);
		View wechat = methods.getAdapter().getView(1, null, methods);
		assertEquals("微信支付", text(wechat, R.id.tv_paytype));
		assertEquals(R.drawable.icon_radio_checked,
				shadowOf(((ImageView) wechat.findViewById(R.id.img_paycheck)).getDrawable()).getCreatedFromResId());
		click(pop.findViewById(R.id.tv_pay));
		// Only the toast is awaited here; the payment row for this try is checked at the end.
		waitFor(() -> "正在调起支付...".equals(ShadowToast.getTextOfLatestToast()));

		// Alipay (the first row, chosen again): the stand-in answers 4000
		click(payPopup(recharge).findViewById(R.id.tv_pay));
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// After this failure the deposit screen closes itself.
		assertTrue(recharge.isFinishing());

		// the unpaid answers leave the deposit unpaid
		assertEquals(2, server.rows("payments").size());
		assertEquals("weixinapp", server.rows("payments").get(0).getString("code"));
		assertEquals("alipayapp", server.rows("payments").get(1).getString("code"));
		for (JSONObject payment : server.rows("payments")) {
			assertFalse(payment.getBoolean("paid"));
		}
		assertEquals("0", server.find("clerks", "clerkid", "1").getString("is_Bond"));
	}

	@Test
	public void failedPayDataIsShown() throws Exception {
		RechargeActivity recharge = openDeposit();
		// An unreadable pay-data reply must give the generic data error toast.
		server.garbled.add("pay/paydata");
		click(payPopup(recharge).findViewById(R.id.tv_pay));
		waitFor(() -> "数据异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		server.garbled.clear();
		// the platform stops taking Alipay (the first row) while the popup is open
		View pop = payPopup(recharge);
		// Row 0 is removed after the popup has listed it, so the method chosen by default is no
		// longer known to the server when pay is tapped.
		server.table("paymethods").remove(0);
		click(pop.findViewById(R.id.tv_pay));
		waitFor(() -> "不支持的支付方式".equals(ShadowToast.getTextOfLatestToast()));
		// Unlike the failed payment, this refusal keeps the deposit screen open.
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void rulesShowTheServersDepositRule() {
		RechargeActivity recharge = openDeposit();
		click(recharge.findViewById(R.id.ll_baozhengjinrule));
		MyBondRules rules = next(recharge, MyBondRules.class);
		// The rule page must load the server's bond_rule setting exactly as stored.
		assertEquals(server.setting("bond_rule"),
				shadowOf((WebView) rules.findViewById(R.id.con)).getLastLoadDataWithBaseURL().data);
	}
}
