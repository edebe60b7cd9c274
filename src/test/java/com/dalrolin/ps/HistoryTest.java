/*
 * Drives the history and statistics tabs of the signed-in main screen, and the evaluation list
 * reached from its header, against the test server whose order rows each test edits before or
 * during the run. Most tests follow one path: sign in, open a tab, pick dates through the same
 * DatePickerDialog helper, tap search, then wait for list counts and header counters to settle
 * before reading rows. Order lists hold two rows besides the orders, so a count of 4 means two
 * orders, and position 1 is the first order. Edits made between refreshes decide what each later
 * refresh returns.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import fragment.Fg2;
import fragment.Fg3;
import fragment.Foot4;
import fragment.Foot5;
import myapp.MyApp;
import utils.HttpUtils;

public class HistoryTest extends AppTest {

	@Test
	public void historyListsWithDateSearchAndCounts() {
		MainActivity main = signIn("13800000001", "123456");
		Fg2 fg2 = history(main);
		Foot4 delivered = child(fg2, Foot4.class);
		// the range starts as today: nothing delivered today
		waitFor(() -> shown(delivered, R.id.ll2) && text(fg2, R.id.tv1).equals("已送达(0)"));
		assertEquals("暂时没有此任务", text(delivered, R.id.tv_searchresult));

		// Moving the start to day 1 widens the range to both delivered orders: the 4 rows are the
		// two orders plus two extra rows, and the counter goes from (0) to (2).
		ListView list = search(delivered, 1);
		waitFor(() -> list.getCount() == 4 && text(fg2, R.id.tv1).equals("已送达(2)"));
		// Position 0 is not an order row, so position 1 is the first order, 1007; a null
		// convertView makes getView build a fresh row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("#007", ((TextView) row.findViewById(R.id.code)).getText().toString());
		assertEquals("已送达", ((TextView) row.findViewById(R.id.tv_ordertype)).getText().toString());
		assertEquals("6.00元", ((TextView) row.findViewById(R.id.tv_yongjin)).getText().toString());
		// The click starts the detail screen with the tapped order's id as the orderid extra, read
		// back from the next started intent.
		list.performItemClick(row, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderShowActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1007", detail.getStringExtra("orderid"));

		// The cancelled page keeps its own date range, so it is searched again from day 1; 3 rows
		// are the one cancelled order, 1009, plus the two extra rows.
		Foot5 cancelled = cancelledPage(fg2);
		ListView cancelledList = search(cancelled, 1);
		waitFor(() -> cancelledList.getCount() == 3 && text(fg2, R.id.tv2).equals("已取消(1)"));
		row = cancelledList.getAdapter().getView(1, null, cancelledList);
		assertEquals("#009", ((TextView) row.findViewById(R.id.code)).getText().toString());
		assertEquals("已取消", ((TextView) row.findViewById(R.id.tv_ordertype)).getText().toString());
	}

	@Test
	public void historyRowsShowTheirOwnOrderAndDistance() throws Exception {
		// Order 1007 is edited before sign-in so the first load already carries the type, send
		// time and empty receiver name that show both tags and hide the buyer name in its row.
		server.find("orders", "orderid", "1007").put("ordertype", "2").put("time_send", "2").put("receiver_name", "");
		moveTo(30.0, 120.0); // about a thousand kilometres from the shops
		MainActivity main = signIn("13800000001", "123456");
		Fg2 fg2 = history(main);
		ListView list = deliveredSinceTheFirst(fg2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tagre).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tagre2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.buyername).getVisibility());
		// the same row shown for order 1008, as the list recycles it
		list.getAdapter().getView(2, row, list);
		// The reused view still holds 1007's state, so these checks fail if the adapter only sets
		// visibility one way.
		assertEquals(View.GONE, row.findViewById(R.id.tagre).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tagre2).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.buyername).getVisibility());

		// The distances come from the cancelled order 1009's row and follow from the position set
		// by moveTo above; kilometres keep two decimals.
		Foot5 cancelled = cancelledPage(fg2);
		ListView cancelledList = search(cancelled, 1);
		waitFor(() -> cancelledList.getCount() == 3);
		row = cancelledList.getAdapter().getView(1, null, cancelledList);
		assertEquals("1011.54km", ((TextView) row.findViewById(R.id.cusdis)).getText().toString());
		assertEquals("1010.66km", ((TextView) row.findViewById(R.id.discus)).getText().toString());
	}

	@Test
	public void historyListsRefreshAgainAfterABadCoordinateOrASkippedRequest() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		Fg2 fg2 = history(main);
		ListView list = deliveredSinceTheFirst(fg2);
		Foot4 delivered = child(fg2, Foot4.class);
		// a coordinate that is not a number: the refresh fails without a crash, and the next one loads
		server.find("orders", "orderid", "1007").put("bizlat", "23,1400");
		// Toast counts are compared to this baseline because sign-in may already have shown
		// toasts.
		int toasts = ShadowToast.shownToastCount();
		pace();
		delivered.onRefresh();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("数据获取失败,将检查网络连接或者联系客服", ShadowToast.getTextOfLatestToast());
		// With 1007 readable again and 1008 moved to cancelled (status 9 with a cancel time), the
		// delivered list drops from 4 rows to 3: one order plus the two extra rows.
		server.find("orders", "orderid", "1007").put("bizlat", "23.1400");
		server.find("orders", "orderid", "1008").put("status", "9").put("time_cancel", "2026-12-02 10:00:00");
		pace();
		delivered.onRefresh();
		waitFor(() -> list.getCount() == 3);

		// The cancelled page now holds 1009 and 1008, so 4 rows; breaking 1009's receiver latitude
		// next makes this page's refresh fail the same way, for the second toast.
		Foot5 cancelled = cancelledPage(fg2);
		ListView cancelledList = search(cancelled, 1);
		waitFor(() -> cancelledList.getCount() == 4);
		server.find("orders", "orderid", "1009").put("receiver_lat", "23,1350");
		pace();
		cancelled.onRefresh();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		server.find("orders", "orderid", "1009").put("receiver_lat", "23.1350");
		// pulled down just after another request: skipped, and the next pull loads
		justRequested(cancelled);
		cancelled.onRefresh();
		// pace() separates the next pull from the skipped one; with 1007 cancelled too, three
		// orders plus two extra rows make 5.
		pace();
		server.find("orders", "orderid", "1007").put("status", "9").put("time_cancel", "2026-12-03 10:00:00");
		cancelled.onRefresh();
		waitFor(() -> cancelledList.getCount() == 5);
	}

	@Test
	public void startWorkTappedWhileOnDutyEndsItsProgressDialog() {
		MainActivity main = signIn("13800000003", "123456");
		Fg2 fg2 = history(main);
		Foot5 cancelled = cancelledPage(fg2);
		// The wait for the content panel ll makes sure the first load has finished before the work
		// state changes.
		waitFor(() -> shown(cancelled, R.id.ll));
		// the clerk started work on the task board meanwhile; the panel is still up
		((MyApp) main.getApplication()).setWork(true);
		// Tapping bt while setWork(true) holds must still close the ProgressDialog it opens, which
		// the last wait checks through isShowing.
		click(cancelled.getView().findViewById(R.id.bt));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// none cancelled today: the empty panel, and the progress dialog gone
		waitFor(() -> shown(cancelled, R.id.ll2) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dateRangeLeavesOutLaterOrder() {
		MainActivity main = signIn("13800000001", "123456");
		Fg2 fg2 = history(main);
		Foot5 cancelled = cancelledPage(fg2);
		waitFor(() -> shown(cancelled, R.id.ll2));
		// 1009 was cancelled on 2026-12-06
		pickDate(cancelled, R.id.tv_endtimte, 5);
		// search() moves the start to day 1, so the range is days 1 to 5; the counter drops to (0)
		// and the empty panel stays up.
		search(cancelled, 1);
		waitFor(() -> text(cancelled, R.id.tv_searchresult).equals("未搜到相关结果"));
		assertEquals("已取消(0)", text(fg2, R.id.tv2));
		assertTrue(shown(cancelled, R.id.ll2));
	}

	@Test
	public void incomeStatisticsWithDateRange() {
		MainActivity main = signIn("13800000001", "123456");
		click(main.findViewById(R.id.tab_count));
		Fg3 fg3 = fragment(main, Fg3.class);
		// nothing delivered today; 14.00 in two orders in 2026-12-01..05
		waitFor(() -> text(fg3, R.id.day).equals("￥0.00"));
		assertEquals("0", text(fg3, R.id.daynum));
		assertEquals("今日收入", text(fg3, R.id.daydet));

		// Days 1 to 5 cover two delivered orders totalling 14.00; the caption changes from the
		// today text and sta_ll2 hides while a range is shown.
		pickDate(fg3, R.id.tv_starttimte, 1);
		pickDate(fg3, R.id.tv_endtimte, 5);
		click(fg3.getView().findViewById(R.id.tv_search));
		waitFor(() -> text(fg3, R.id.day).equals("￥14.00"));
		assertEquals("2", text(fg3, R.id.daynum));
		assertEquals("收入", text(fg3, R.id.daydet));
		assertEquals(View.GONE, fg3.getView().findViewById(R.id.sta_ll2).getVisibility());

		// ll_sb returns to today's totals, bringing back the today caption and sta_ll3.
		click(fg3.getView().findViewById(R.id.ll_sb));
		waitFor(() -> text(fg3, R.id.day).equals("￥0.00"));
		assertEquals("今日收入", text(fg3, R.id.daydet));
		assertTrue(shown(fg3, R.id.sta_ll3));
	}

	@Test
	public void totalsGrowAfterDelivery() {
		MainActivity main = signIn("13800000001", "123456");
		click(main.findViewById(R.id.tab_count));
		Fg3 fg3 = fragment(main, Fg3.class);
		waitFor(() -> text(fg3, R.id.day).equals("￥0.00"));
		// substring(1) drops the leading currency sign so BigDecimal can parse the month total;
		// add keeps its scale of two, so a month of ￥14.00 is expected to become ￥20.00.
		BigDecimal month = new BigDecimal(text(fg3, R.id.mon).substring(1));
		int monthCount = Integer.parseInt(text(fg3, R.id.monnum));

		// order 1006 (6.00 for the clerk) is delivered
		HttpUtils.doPost(server.url() + "/appuser/json/receive?uid=1", "&pwd=123456&orderid=1006");
		click(main.findViewById(R.id.tab_history));
		// Waiting for the history counter to read (1) makes sure the app has seen the delivery
		// before the statistics tab is read again.
		waitFor(() -> text(fragment(main, Fg2.class), R.id.tv1).equals("已送达(1)"));
		click(main.findViewById(R.id.tab_count));
		waitFor(() -> text(fg3, R.id.mon).equals("￥" + month.add(new BigDecimal("6.00"))));
		assertEquals("￥6.00", text(fg3, R.id.day));
		assertEquals("1", text(fg3, R.id.daynum));
		assertEquals(String.valueOf(monthCount + 1), text(fg3, R.id.monnum));
	}

	@Test
	public void unreadableCountsAreAskedForOnce() {
		MainActivity main = signIn("13800000001", "123456");
		// From here ordertj answers are unreadable; the request count is taken after two pace()
		// calls and must not rise over two more, so a failed count is not asked for again and the
		// counter keeps (0).
		server.garbled.add("ordertj");
		click(main.findViewById(R.id.tab_history));
		pace();
		pace();
		long asked = asked("ordertj");
		pace();
		pace();
		assertEquals(asked, asked("ordertj"));
		assertEquals("已送达(0)", text(fragment(main, Fg2.class), R.id.tv1));
	}

	@Test
	public void statisticsWithoutASignedInClerkOpenSignIn() {
		MainActivity main = signIn("13800000001", "123456");
		click(main.findViewById(R.id.tab_count));
		Fg3 fg3 = fragment(main, Fg3.class);
		waitFor(() -> text(fg3, R.id.day).equals("￥0.00"));
		// Only the start moves to day 1 here, and the total still reads 14.00.
		pickDate(fg3, R.id.tv_starttimte, 1);
		click(fg3.getView().findViewById(R.id.tv_search));
		waitFor(() -> text(fg3, R.id.day).equals("￥14.00"));
		// the stored clerk is gone when the day totals are asked for again
		main.getSharedPreferences("userInfo", 0).edit().remove("uid").commit();
		// Tapping ll_sb asks for the day totals with no uid stored, so the app must open
		// LoginActivity instead.
		click(fg3.getView().findViewById(R.id.ll_sb));
		waitForNext(main, LoginActivity.class);
	}

	@Test
	public void myEvaluationsFromHeader() {
		// The header shows the total of 12 and the average scores, each in its own TextView.
		EvaluateActivity evaluations = openEvaluations();
		waitFor(() -> ((TextView) evaluations.findViewById(R.id.tv6)).getText().toString().equals("共12条评价"));
		assertEquals("4.6", ((TextView) evaluations.findViewById(R.id.tv)).getText().toString());
		assertEquals("/5分", ((TextView) evaluations.findViewById(R.id.tv2)).getText().toString());
		assertEquals("4.5", ((TextView) evaluations.findViewById(R.id.tv3)).getText().toString());
		assertEquals("4.8", ((TextView) evaluations.findViewById(R.id.tv4)).getText().toString());

		ListView list = evaluations.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 12);
		// Position 1 is the first comment; position 5 carries a message, a rating of 3 and no
		// avatar, so the default head drawable is set.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("何女士", ((TextView) row.findViewById(R.id.tv_evaluater_name)).getText().toString());
		assertEquals("配送:5 服务:5 商品:5", ((TextView) row.findViewById(R.id.tv_evaluating_gname)).getText().toString());
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.rb_evaluate_star)).getRating(), 0.01);
		row = list.getAdapter().getView(5, null, list);
		assertEquals("汤洒了一点", ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
		assertEquals(3f, ((RatingBar) row.findViewById(R.id.rb_evaluate_star)).getRating(), 0.01);
		// getCreatedFromResId tells which resource the ImageView's drawable was built from.
		assertEquals(R.drawable.defauthead,
				shadowOf(((ImageView) row.findViewById(R.id.im_evaluater_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void commentListEnds() {
		EvaluateActivity evaluations = openEvaluations();
		ListView list = evaluations.findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 12);
		// pulled up while the server answers garbage: shown, and the next pull asks for page 2 again
		server.garbled.add("commentlist");
		// Clicking the last row triggers the pull-up load; once the garbled set is cleared the
		// same page loads, taking the count from 12 to 14, and the next pull adds only the end
		// row, 15 in all.
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		waitFor(() -> "数据获取失败,将检查网络连接或者联系客服".equals(ShadowToast.getTextOfLatestToast()));
		server.garbled.clear();
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		waitFor(() -> list.getCount() == 14);
		click(list.getAdapter().getView(list.getCount() - 1, null, list));
		waitFor(() -> list.getCount() == 15);
		View end = list.getAdapter().getView(14, null, list);
		assertEquals("没有更多了~", ((TextView) end.findViewById(R.id.tv_city)).getText().toString());
	}

	/**
	 * Finds the header entry by its text, not its position, clicks it, then takes the
	 * EvaluateActivity it starts.
	 */
	private static EvaluateActivity openEvaluations() {
		MainActivity main = signIn("13800000001", "123456");
		ViewGroup entries = main.findViewById(R.id.llay_more);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if ("评价".equals(((TextView) entries.getChildAt(i)).getText().toString())) {
				click(entries.getChildAt(i));
			}
		}
		return next(main, EvaluateActivity.class);
	}

	/** Opens the history tab of the main screen: its 已送达 page first. */
	private static Fg2 history(MainActivity main) {
		click(main.findViewById(R.id.tab_history));
		return fragment(main, Fg2.class);
	}

	/** The 已送达 page searched from 2026-12-01: orders 1007 and 1008. */
	private static ListView deliveredSinceTheFirst(Fg2 fg2) {
		Foot4 delivered = child(fg2, Foot4.class);
		waitFor(() -> shown(delivered, R.id.ll2));
		// The 4 rows are the two delivered orders plus the two extra rows.
		ListView list = search(delivered, 1);
		waitFor(() -> list.getCount() == 4);
		return list;
	}

	/** Switches the history tab to its 已取消 page. */
	private static Foot5 cancelledPage(Fg2 fg2) {
		click(fg2.getView().findViewById(R.id.tv2));
		return child(fg2, Foot5.class);
	}

	/**
	 * Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
	 */
	private static boolean shown(Fragment fragment, int id) {
		return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Picks the start day in December 2026 and taps the search icon; returns the list. */
	private static ListView search(Fragment page, int day) {
		pickDate(page, R.id.tv_starttimte, day);
		click(page.getView().findViewById(R.id.tv_search));
		return page.getView().findViewById(R.id.listview);
	}

	private static void pickDate(Fragment page, int id, int day) {
		// Clicking the date field opens a DatePickerDialog, taken as the latest dialog; the
		// positive button applies the picked day to that field.
		click(page.getView().findViewById(id));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 11 is December.
		picker.updateDate(2026, 11, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
