/*
 * Robolectric tests of Fg1's three task lists: new tasks in FootableFragment, orders to pick up in
 * Foot2, and deliveries in Foot3, all read from the server's orders and clerks tables. Most tests
 * first edit server rows (a status, a coordinate, or copies of an order) and then sign a clerk in.
 * They wait for list counts that include the XListView header and footer, then drive refresh,
 * load-more, row buttons and confirm popups, and check server status codes, tab counts and toasts.
 * Several tests put a non-numeric coordinate on an order to show that a failed refresh gives the
 * failure toast and that the next refresh still loads.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fragment.Fg1;
import fragment.Foot2;
import fragment.Foot3;
import fragment.FootableFragment;

public class TaskBoardTest extends AppTest {

	static ListView list(Fragment fragment) {
		return fragment.getView().findViewById(R.id.listview);
	}

	/** The row of the list item at this position (0 is the list's header). */
	static View row(ListView list, int position) {
		// Passing null as the view to reuse makes the adapter build a new row.
		return list.getAdapter().getView(position, null, list);
	}

	/** Puts copies of an order on the server, with the order ids prefix + 0 .. count - 1. */
	static void copyOrder(String orderid, String prefix, int count) throws Exception {
		JSONObject order = server.find("orders", "orderid", orderid);
		for (int i = 0; i < count; i++) {
			// Each copy is a deep copy made by reparsing the JSON text, so changing one copy
			// leaves the original and the other copies as they are. For example, prefix "20" with
			// count 8 gives order ids 200 to 207.
			server.table("orders").put(new JSONObject(order.toString()).put("orderid", prefix + i));
		}
	}

	/** Taps the row's button, then the popup's confirm. */
	static void confirm(View button) {
		click(button);
		confirmPopup();
	}

	@Test
	public void mainShowsCountsNewTasksAndDepositBanner() {
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		// The tab titles carry counts: 4 new tasks, 1 to pick up and 1 delivering for this clerk.
		waitFor(() -> text(fg1, R.id.tv1).equals("新任务(4)"));
		assertEquals("待取货(1)", text(fg1, R.id.tv2));
		assertEquals("配送中(1)", text(fg1, R.id.tv3));
		FootableFragment ff = child(fg1, FootableFragment.class);
		waitFor(() -> list(ff).getCount() == 6);
		// This clerk has paid no deposit, so the banner above the list must be visible.
		assertEquals(View.VISIBLE, ff.getView().findViewById(R.id.ll_baozhengjin).getVisibility());
		assertEquals("缴纳100元保证金后即可抢单，点击缴纳", text(ff, R.id.tv_baozheng));
	}

	@Test
	public void distancesAndRecycledRowsShowTheirOwnOrder() throws Exception {
		// Order 1001 gets ordertype 2 and an empty receiver name, so its row must show tagre and
		// hide buyername.
		server.find("orders", "orderid", "1001").put("ordertype", "2").put("receiver_name", "");
		moveTo(30.0, 120.0); // about a thousand kilometres from the shops
		FootableFragment ff = child(fragment(signIn("13800000001", "123456"), Fg1.class), FootableFragment.class);
		waitFor(() -> list(ff).getCount() == 6);
		View row = row(list(ff), 1);
		// Both distances are shown with two decimals and a "km" suffix, measured from the position
		// 30.0, 120.0.
		assertEquals("1011.54km", ((TextView) row.findViewById(R.id.cusdis)).getText().toString());
		assertEquals("1010.66km", ((TextView) row.findViewById(R.id.discus)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tagre).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.buyername).getVisibility());
		// the same row shown for order 1002, as the list recycles it
		list(ff).getAdapter().getView(2, row, list(ff));
		assertEquals(View.GONE, row.findViewById(R.id.tagre).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.buyername).getVisibility());
	}

	@Test
	public void listsRefreshAgainAfterAnOrderWithABadCoordinate() throws Exception {
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		FootableFragment ff = child(fg1, FootableFragment.class);
		waitFor(() -> list(ff).getCount() == 6);
		click(fg1.getView().findViewById(R.id.tv3));
		Foot3 foot3 = child(fg1, Foot3.class);
		waitFor(() -> list(foot3).getCount() == 3);
		settle();
		// a coordinate that is not a number: the refresh fails without a crash, and the next one loads
		server.find("orders", "orderid", "1002").put("bizlat", "23,1330");
		server.find("orders", "orderid", "1006").put("receiver_lng", "113,3200");
		// The count is taken first, so that two new toasts, one per failed list, can be awaited.
		int toasts = ShadowToast.shownToastCount();
		pace();
		ff.onRefresh();
		foot3.onRefresh();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("数据获取失败,将检查网络连接或者联系客服", ShadowToast.getTextOfLatestToast());
		server.find("orders", "orderid", "1002").put("bizlat", "23.1330").put("status", "9");
		server.find("orders", "orderid", "1006").put("receiver_lng", "113.3200");
		server.find("orders", "orderid", "1005").put("status", "6");
		pace();
		ff.onRefresh();
		foot3.onRefresh();
		// 1002 is set to status 9 and leaves the new tasks (6 to 5), while 1005 is set to status 6
		// and joins the delivering list (3 to 4).
		waitFor(() -> list(ff).getCount() == 5 && list(foot3).getCount() == 4);
	}

	@Test
	public void skippedRequestsLeaveTheListsRefreshable() throws Exception {
		// Ten copies of 1005 (ids 300 to 309) make 11 orders to pick up, one more than the first
		// page of 10 shows.
		copyOrder("1005", "30", 10);
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		click(fg1.getView().findViewById(R.id.tv2));
		Foot2 foot2 = child(fg1, Foot2.class);
		waitFor(() -> rows(list(foot2)) == 10);
		settle();
		// pulled up just after another request: skipped, and the next pull asks for page 2 still
		justRequested(foot2);
		// The first load-more, right after a request, is skipped. After pace the second one asks
		// for page 2 and adds the eleventh order.
		foot2.onLoadMore();
		pace();
		foot2.onLoadMore();
		waitFor(() -> rows(list(foot2)) == 11);
		// a coordinate that is not a number: the refresh fails, and the next one loads page 1
		server.find("orders", "orderid", "300").put("bizlng", "113,3180");
		int toasts = ShadowToast.shownToastCount();
		pace();
		foot2.onRefresh();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		server.find("orders", "orderid", "300").put("bizlng", "113.3180");
		pace();
		foot2.onRefresh();
		// After a successful refresh the list is back to page 1, which holds 10 rows.
		waitFor(() -> rows(list(foot2)) == 10);
		// the delivering list, pulled down just after another request
		click(fg1.getView().findViewById(R.id.tv3));
		Foot3 foot3 = child(fg1, Foot3.class);
		waitFor(() -> list(foot3).getCount() == 3);
		settle();
		// 1005 moves to delivering status 6. Only the second pull-down may load it, raising the
		// count from 3 to 4.
		server.find("orders", "orderid", "1005").put("status", "6");
		justRequested(foot3);
		foot3.onRefresh();
		pace();
		foot3.onRefresh();
		waitFor(() -> list(foot3).getCount() == 4);
	}

	@Test
	public void grantedCallPermissionDialsTheShop() {
		MainActivity main = signIn("13800000001", "123456");
		FootableFragment ff = child(fragment(main, Fg1.class), FootableFragment.class);
		waitFor(() -> list(ff).getCount() == 6);
		View row = row(list(ff), 1);
		click(row.findViewById(R.id.shopphone));
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		// Tapping shopphone first asks for CALL_PHONE before any call is made.
		assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
		// the clerk grants it, and Android hands the result to the activity
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The result is delivered by calling onRequestPermissionsResult directly, with the
		// request's own code and permissions.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		String shop = ((TextView) row.findViewById(R.id.shopname)).getText().toString();
		// The dialled number is the bizphone of the server order whose bizname matches the shop
		// name on the row.
		assertEquals("tel:" + server.find("orders", "bizname", shop).optString("bizphone"), call.getDataString());
	}

	@Test
	public void accountStatePanelsAndTheirButtons() throws Exception {
		MainActivity main = signIn("13800000002", "123456");
		FootableFragment ff = child(fragment(main, Fg1.class), FootableFragment.class);
		// Clerk 2 starts with failed verification. The panel shows the reason, and its button
		// opens a dialog that contains the service number.
		waitFor(() -> text(ff, R.id.tv1).equals("认证失败"));
		assertEquals("身份证照片不清晰", text(ff, R.id.tv2));
		click(ff.getView().findViewById(R.id.btstatus));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("02088880000"));

		server.find("clerks", "clerkid", "2").put("canuse", "2");
		// Signed in again with canuse "2", the same clerk sees the suspended panel, and its button
		// dials directly instead of opening a dialog.
		MainActivity again = signIn("13800000002", "123456");
		FootableFragment ff2 = child(fragment(again, Fg1.class), FootableFragment.class);
		waitFor(() -> text(ff2, R.id.tv1).equals("您已被停用"));
		click(ff2.getView().findViewById(R.id.btstatus));
		Intent call = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02088880000", call.getDataString());
	}

	@Test
	public void newTasksRefreshAndLoadMoreToTheEnd() throws Exception {
		// The eight copies and the four new tasks make 12 orders. The first page shows 10, giving
		// 12 items with the header and footer. The first load-more brings 14 items, and the second
		// adds one, reaching 15, whose last row 14 holds the end-of-list text.
		copyOrder("1001", "20", 8);
		MainActivity main = signIn("13800000001", "123456");
		FootableFragment ff = child(fragment(main, Fg1.class), FootableFragment.class);
		waitFor(() -> list(ff).getCount() == 12);
		pace();
		ff.onLoadMore();
		waitFor(() -> list(ff).getCount() == 14);
		pace();
		ff.onLoadMore();
		waitFor(() -> list(ff).getCount() == 15);
		TextView end = (TextView) row(list(ff), 14).findViewById(R.id.tv_city);
		assertEquals("没有更多了~", end.getText().toString());

		for (String id : new String[]{"200", "201", "202"}) {
			server.find("orders", "orderid", id).put("status", "9");
		}
		pace();
		ff.onRefresh();
		// With 200 to 202 set to status 9, 9 orders remain, and a refresh gives 9 plus header and
		// footer, which is 11.
		waitFor(() -> list(ff).getCount() == 11);
	}

	@Test
	public void grabAndAcceptMoveOrdersToPickUp() {
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		FootableFragment ff = child(fg1, FootableFragment.class);
		waitFor(() -> list(ff).getCount() == 6);
		View grab = row(list(ff), 1).findViewById(R.id.getorder);
		assertEquals("立即抢单", ((TextView) grab).getText().toString());
		confirm(grab);
		// Confirming the grab sets 1001 to status 4 on the server and takes it off the new tasks
		// (6 to 5).
		waitFor(() -> "4".equals(server.find("orders", "orderid", "1001").optString("status")));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list(ff).getCount() == 5);

		// After that removal, row 3 holds order 1004, whose button accepts a dispatched order.
		View accept = row(list(ff), 3).findViewById(R.id.getorder);
		assertEquals("接受派单", ((TextView) accept).getText().toString());
		confirm(accept);
		waitFor(() -> "4".equals(server.find("orders", "orderid", "1004").optString("status")));
		// The two taken orders join the one already waiting, so the tabs show 3 to pick up and 2
		// new.
		waitFor(() -> text(fg1, R.id.tv2).equals("待取货(3)"));
		assertEquals("新任务(2)", text(fg1, R.id.tv1));
	}

	@Test
	public void pickUpThenDeliverAndASecondConfirmIsRefused() {
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		waitFor(() -> text(fg1, R.id.tv2).equals("待取货(1)"));
		click(fg1.getView().findViewById(R.id.tv2));
		Foot2 foot2 = child(fg1, Foot2.class);
		waitFor(() -> list(foot2).getCount() == 3);
		View pickUp = row(list(foot2), 1);
		assertEquals("我已取货", ((TextView) pickUp.findViewById(R.id.goshop)).getText().toString());
		confirm(pickUp.findViewById(R.id.comit));
		// Picking up moves 1005 to status 6, and it then appears among the deliveries (3 to 4).
		waitFor(() -> "6".equals(server.find("orders", "orderid", "1005").optString("status")));

		click(fg1.getView().findViewById(R.id.tv3));
		Foot3 foot3 = child(fg1, Foot3.class);
		waitFor(() -> list(foot3).getCount() == 4);
		View deliver = row(list(foot3), 1);
		assertEquals("我已送达", ((TextView) deliver.findViewById(R.id.goshop)).getText().toString());
		confirm(deliver.findViewById(R.id.comit));
		// Delivering sets status 7 and takes the order off the delivering list (4 to 3).
		waitFor(() -> list(foot3).getCount() == 3);
		assertEquals("7", server.find("orders", "orderid", "1005").optString("status"));

		// Confirming the same row view a second time must be refused, because the order has
		// already moved on.
		confirm(deliver.findViewById(R.id.comit));
		waitFor(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void startWorkFromTheOffDutyPanel() {
		MainActivity main = signIn("13800000003", "123456");
		FootableFragment ff = child(fragment(main, Fg1.class), FootableFragment.class);
		View panel = ff.getView().findViewById(R.id.ll);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		click(ff.getView().findViewById(R.id.bt));
		waitFor(() -> "1".equals(server.find("clerks", "clerkid", "3").optString("is_work")));
		// Clerk 3 is off duty, so the ll panel shows. Its bt button must set is_work to 1 on the
		// server, after which the list loads 5 items (three orders, header and footer) and
		// getwork() turns true.
		waitFor(() -> list(ff).getCount() == 5 && main.getwork());
	}
}
