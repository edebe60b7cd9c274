/*
 * Covers the account screens reached from the main screen header: balance and income overview,
 * withdrawal with its records, withdrawal rules, bank-card binding and deposit refund. Each test
 * edits server tables first, signs in through account(), which returns only once balance and card
 * state have loaded, then follows the screens through started activities and results fed back by
 * hand. Reflection reads the overview's private bang field, and the list helpers skip the header
 * row at position 0.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import fragment.IncomeFragment;
import fragment.TixianFragment;

public class MoneyTest extends AppTest {

	/** Signs in and opens the account overview from the main screen's header, once it has loaded. */
	static MyAccountActivity account(String phone, String password) {
		MainActivity main = signIn(phone, password);
		LinearLayout more = main.findViewById(R.id.llay_more);
		for (int i = 0; i < more.getChildCount(); i++) {
			// The entry is matched by text, so its place in the header does not matter.
			if (((TextView) more.getChildAt(i)).getText().toString().equals("账户")) {
				click(more.getChildAt(i));
			}
		}
		MyAccountActivity account = next(main, MyAccountActivity.class);
		// Both the balance text and bang must be filled, since later steps read the balance and
		// depend on whether a card is bound.
		waitFor(() -> !text(account, R.id.tv_accountmoney).isEmpty() && !bang(account).isEmpty());
		return account;
	}

	/** Whether the overview has learnt if a card is bound ("0" bound, "1" not). */
	static String bang(MyAccountActivity account) {
		try {
			// bang is private, so reflection reads it; a missing field becomes an AssertionError
			// that fails the test instead of a checked exception.
			Field bang = MyAccountActivity.class.getDeclaredField("bang");
			bang.setAccessible(true);
			return (String) bang.get(account);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int rows(Fragment fragment) {
		return rows((ListView) fragment.getView().findViewById(R.id.listview));
	}

	/** The row at a data position (the list's position 0 is its header). */
	static String row(Fragment fragment, int position, int id) {
		ListView list = fragment.getView().findViewById(R.id.listview);
		// position + 1 skips the header, so data position 0 is adapter position 1.
		return ((TextView) list.getAdapter().getView(position + 1, null, list).findViewById(id)).getText().toString();
	}

	/** Withdrawals of clerk 1, numbered from 1, in December 2026. */
	static void addWithdrawals(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			// The day is i % 9 + 1 and always one digit: withdrawal 1 falls on day 2, 9 on day 1
			// and 11 on day 3; each costs 1.00.
			server.table("withdrawals").put(new JSONObject().put("withdrawid", String.valueOf(i)).put("clerkid", "1")
					.put("cost", "1.00").put("bankaccount", "招商银行").put("cardnum", "6225880000001234")
					.put("addtime", "2026-12-0" + (i % 9 + 1) + " 10:00:00"));
		}
	}

	@Test
	public void overviewShowsIncomeAndBalance() throws Exception {
		// order 1006 delivered today
		server.find("orders", "orderid", "1006").put("status", "7")
				.put("time_receive", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		MyAccountActivity account = account("13800000001", "123456");
		assertEquals("6.00", text(account, R.id.tv_todaymoney));
		assertEquals("20.00", text(account, R.id.tv_allmoney));
		assertEquals("20.00", text(account, R.id.tv_accountmoney));
		assertEquals(View.VISIBLE, account.findViewById(R.id.ll_mybaozhengjin).getVisibility());
	}

	@Test
	public void withdrawalLowersBalanceAndShowsInRecords() {
		MyAccountActivity account = account("13800000001", "123456");
		// Without that edit the balance is 14.00, so 20 is over it and 10 leaves 4.00.
		assertEquals("14.00", text(account, R.id.tv_accountmoney));
		click(account.findViewById(R.id.commit));
		ShenqingTiXianActivity apply = next(account, ShenqingTiXianActivity.class);
		waitFor(() -> text(apply, R.id.tv_cardtype).equals("招商银行(尾号1234)"));
		assertEquals("可提现金额14.00元", text(apply, R.id.tv_tixiantop));

		// more than the balance: refused, the screen stays
		type(apply, R.id.et_tixianmoney, "20");
		click(apply.findViewById(R.id.commit));
		waitFor(() -> "提现金额不能大于账户余额".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(apply.isFinishing());

		// a quick second tap sends no second request
		type(apply, R.id.et_tixianmoney, "10");
		pace();
		apply.findViewById(R.id.commit).performClick();
		apply.findViewById(R.id.commit).performClick();
		TiXianSuccessActivity success = waitForNext(apply, TiXianSuccessActivity.class);
		assertTrue(apply.isFinishing());
		assertEquals("招商银行(尾号1234)", text(success, R.id.tv_tixianaccount));
		assertEquals("10元", text(success, R.id.tv_tixianmoney));
		pace();
		assertEquals(2, asked("withdrawals"));

		// back on the overview (request 119 comes back)
		shadowOf(account).callOnActivityResult(119, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(account, R.id.tv_accountmoney).equals("4.00"));

		click(account.findViewById(R.id.ll_seemingxi));
		AccountMingxiActivity records = next(account, AccountMingxiActivity.class);
		IncomeFragment income = fragment(records, IncomeFragment.class);
		TixianFragment withdrawals = fragment(records, TixianFragment.class);
		// The income list shows two rows, the first +8.00, and the withdrawal list the one just
		// made, as -10.00 with the masked card.
		waitFor(() -> rows(income) == 2 && rows(withdrawals) == 1);
		assertEquals("+8.00", row(income, 0, R.id.tv_money));
		assertEquals("提现", row(withdrawals, 0, R.id.tv_incomename));
		assertEquals("-10.00", row(withdrawals, 0, R.id.tv_money));
		assertEquals("提现至招商银行(尾号1234)", row(withdrawals, 0, R.id.tv_incomedingdannum));
	}

	@Test
	public void recordsEndAfterTheLastPage() throws Exception {
		// With eleven withdrawals page 1 fills positions 1 to 10, so position 11 is the footer
		// that loads the next page.
		addWithdrawals(11);
		MyAccountActivity account = account("13800000001", "123456");
		click(account.findViewById(R.id.ll_seemingxi));
		AccountMingxiActivity records = next(account, AccountMingxiActivity.class);
		click(records.findViewById(R.id.tv2));
		TixianFragment withdrawals = fragment(records, TixianFragment.class);
		waitFor(() -> rows(withdrawals) == 10);
		ListView list = withdrawals.getView().findViewById(R.id.listview);
		// pull up while the server answers garbage: shown, and the next pull asks for page 2 again
		server.garbled.add("accountdetail");
		click(list.getAdapter().getView(11, null, list));
		waitFor(() -> "数据异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		server.garbled.clear();
		click(list.getAdapter().getView(11, null, list));
		// Page 2 brings withdrawal 11 and moves the footer to position 12; page 3 is empty, so a
		// second footer with the end text is added.
		waitFor(() -> rows(withdrawals) == 11);
		// pull up: page 3 is empty
		click(list.getAdapter().getView(12, null, list));
		waitFor(() -> list.getFooterViewsCount() == 2);
		View end = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("没有更多数据了~", ((TextView) end.findViewById(R.id.tv_city)).getText().toString());
		assertEquals(11, rows(withdrawals));
	}

	@Test
	public void recordsRecoverFromAFailedOrEmptyFirstPage() throws Exception {
		addWithdrawals(11);
		MyAccountActivity account = account("13800000001", "123456");
		// With accountdetail garbled before the screen opens, the first loads of both fragments
		// fail, one toast each.
		server.garbled.add("accountdetail");
		int toasts = ShadowToast.shownToastCount();
		click(account.findViewById(R.id.ll_seemingxi));
		TixianFragment withdrawals = fragment(next(account, AccountMingxiActivity.class), TixianFragment.class);
		// both lists (income, withdrawals) show the failure
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("数据异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		server.garbled.clear();
		// pulled up after the first page failed: the page that comes is shown
		pace();
		// onLoadMore after a failed first page still shows what arrives, here page 2 with its one
		// row.
		withdrawals.onLoadMore();
		waitFor(() -> rows(withdrawals) == 1);
		// pulled down while the clerk has no withdrawal, then again after one
		server.db.put("withdrawals", new JSONArray());
		pace();
		withdrawals.onRefresh();
		waitFor(() -> withdrawals.getView().findViewById(R.id.ll1).getVisibility() == View.VISIBLE);
		addWithdrawals(1);
		pace();
		withdrawals.onRefresh();
		waitFor(() -> rows(withdrawals) == 1 && withdrawals.getView().findViewById(R.id.ll1).getVisibility() == View.GONE);
	}

	@Test
	public void withdrawalRulesShowTheServersText() {
		MyAccountActivity account = account("13800000001", "123456");
		click(account.findViewById(R.id.ll_tixiangz));
		TixianGuizeActivity rules = next(account, TixianGuizeActivity.class);
		WebView con = rules.findViewById(R.id.con);
		// The rules arrive through loadDataWithBaseURL, so the test waits for that call before
		// reading its data.
		waitFor(() -> shadowOf(con).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(con).getLastLoadDataWithBaseURL().data.contains("提现申请提交后1-3个工作日到账"));
	}

	@Test
	public void bindShowAndEditTheBankCard() {
		MyAccountActivity account = account("13800000003", oddPassword("3"));
		click(account.findViewById(R.id.ll_bangyhk));
		BangyhkActivity bind = next(account, BangyhkActivity.class);
		waitFor(() -> text(bind, R.id.et_pername).equals("王五"));

		click(bind.findViewById(R.id.ll_banktype));
		CheckKaihuhActivity banks = next(bind, CheckKaihuhActivity.class);
		ListView list = banks.findViewById(R.id.listview);
		// The bank list is filled asynchronously, so the adapter may still be null at first; five
		// banks narrow to one by the search text.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		type(banks, R.id.et_bankname, "建设");
		click(banks.findViewById(R.id.img_search));
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("搜索结果", text(banks, R.id.tv_toplistview));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(banks.isFinishing());
		// Robolectric does not pass results between activities itself, so the finished bank list's
		// result is fed to the form with BangyhkActivity.RESULTCODE as request code.
		shadowOf(bind).callOnActivityResult(BangyhkActivity.RESULTCODE, shadowOf(banks).getResultCode(),
				shadowOf(banks).getResultIntent());
		assertEquals("中国建设银行", text(bind, R.id.tv_cardtype));

		// a card number under 16 digits is refused
		type(bind, R.id.et_bankcard, "622700000000567");
		click(bind.findViewById(R.id.commit));
		assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
		// No bindbank request in the log shows the length check runs before anything is sent.
		assertFalse(server.log.toString().contains("bindbank"));

		type(bind, R.id.et_bankcard, "6227000000005678");
		click(bind.findViewById(R.id.commit));
		EditBandyhkActivity show = waitForNext(bind, EditBandyhkActivity.class);
		// Only the last four digits are shown, after three masked groups of four.
		waitFor(() -> text(show, R.id.tv_banknum).equals("**** **** **** 5678"));
		assertEquals("王五", text(show, R.id.tv_bankname));
		assertEquals("中国建设银行", text(show, R.id.tv_banktype));

		click(show.findViewById(R.id.tv_edit));
		BangyhkActivity edit = next(show, BangyhkActivity.class);
		// The edit form opens with the full number and the bank of the shown card.
		assertEquals("6227000000005678", text(edit, R.id.et_bankcard));
		assertEquals("中国建设银行", text(edit, R.id.tv_cardtype));
		type(edit, R.id.et_bankcard, "6222000000009999");
		click(edit.findViewById(R.id.commit));
		EditBandyhkActivity shown = waitForNext(edit, EditBandyhkActivity.class);
		waitFor(() -> text(shown, R.id.tv_banknum).equals("**** **** **** 9999"));
	}

	@Test
	public void refundThePaidDeposit() {
		MyAccountActivity account = account("13800000003", "123456");
		click(account.findViewById(R.id.ll_mybaozhengjin));
		ReturnbzmActivity refund = next(account, ReturnbzmActivity.class);
		// The refund screen shows the paid deposit as soon as it opens, with no wait.
		assertEquals("100.00", text(refund, R.id.tv_allbaozhengmoney));

		click(refund.findViewById(R.id.ll_baozhengjinrule));
		MyBondRules rules = next(refund, MyBondRules.class);
		WebView con = rules.findViewById(R.id.con);
		assertTrue(shadowOf(con).getLastLoadDataWithBaseURL().data.contains("离职时可申请退还保证金"));

		click(refund.findViewById(R.id.returnbaozhengmoney));
		// Submitting finishes the screen and stores one row in bondreturns.
		waitFor(refund::isFinishing);
		assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.table("bondreturns").length());
	}
}
