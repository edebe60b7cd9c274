/*
 * Tests the detail screen of an order waiting for pickup, and the route, navigation and
 * route-error paths that start from it. openPickupDetail signs in, opens the second tab of the
 * task board and taps its single order, returning the detail once its content is visible. Map
 * state is checked by reading AMap's private marker and polyline lists through reflection, and
 * each status change is confirmed both on screen and in the server's order row.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import fragment.Fg1;
import fragment.Foot2;

public class OrderDetailTest extends AppTest {

	/** Signs in, opens the 待取货 tab and taps its row: order 1005, status 4. */
	static OrderShowActivity openPickupDetail() {
		MainActivity main = signIn("13800000001", "123456");
		Fg1 fg1 = fragment(main, Fg1.class);
		click(fg1.getView().findViewById(R.id.tv2));
		ListView list = child(fg1, Foot2.class).getView().findViewById(R.id.listview);
		// Three rows are the one order plus two non-order rows; position 1 is the order.
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		OrderShowActivity detail = next(main, OrderShowActivity.class);
		waitFor(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** What the map keeps: its "markers" or "polylines". */
	static int drawn(Activity a, String what) throws Exception {
		// The field name comes in as a string, so a renamed AMap field fails here with
		// NoSuchFieldException.
		Field f = AMap.class.getDeclaredField(what);
		f.setAccessible(true);
		return ((List<?>) f.get(((MapView) a.findViewById(R.id.route_map)).getMap())).size();
	}

	@Test
	public void detailShowsOrderAndRoutesThenArrivesAtShopAndCalls() throws Exception {
		OrderShowActivity d = openPickupDetail();
		assertEquals("待到店", text(d, R.id.dostatus));
		assertEquals("#05", text(d, R.id.dno));
		assertEquals("好又多超市", text(d, R.id.shopname));
		assertEquals("平台", text(d, R.id.tagre3));
		assertEquals(View.GONE, d.findViewById(R.id.tagretip).getVisibility());
		assertEquals("¥6.00", text(d, R.id.yjcost));
		assertEquals("￥36.00", text(d, R.id.goodallcost));
		assertEquals("￥41.00", text(d, R.id.allcost));
		assertEquals("2026-12-17 10:05:00", text(d, R.id.time1));
		LinearLayout goods = d.findViewById(R.id.goodlist);
		assertEquals(1, goods.getChildCount());
		assertEquals("￥2.0", ((TextView) goods.getChildAt(0).findViewById(R.id.singlegoodcost)).getText().toString());
		// courier → shop and shop → customer, with their markers
		assertEquals(2, drawn(d, "polylines"));
		assertTrue(drawn(d, "markers") >= 3);

		assertEquals("上报到店", text(d, R.id.bt1));
		// bt1 reports arrival at the shop after a confirm popup; the server status moves from 4 to
		// 5 and the second time field fills.
		click(d.findViewById(R.id.bt1));
		confirmPopup();
		waitFor(() -> "已到店".equals(text(d, R.id.bt1)));
		assertEquals("5", server.find("orders", "orderid", "1005").optString("status"));
		assertTrue(text(d, R.id.time2).length() > 0);

		// With CALL_PHONE granted, both taps start ACTION_CALL intents with tel: URIs, one for the
		// shop and one for the customer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(d.findViewById(R.id.discusqqq));
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02087650002", call.getDataString());
		click(d.findViewById(R.id.cusdiscus));
		assertEquals("tel:13900000001", shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void routeMapDrivesWalksAndConfirmsPickup() throws Exception {
		OrderShowActivity d = openPickupDetail();
		click(d.findViewById(R.id.route_map));
		RouteActivity2 r = next(d, RouteActivity2.class);
		// Idling the main looper lets the route results post before the polylines are counted;
		// switching to walking still leaves two lines.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, drawn(r, "polylines"));
		click(r.findViewById(R.id.route_walk));
		assertEquals(2, drawn(r, "polylines"));
		assertEquals("4分钟(302米)", text(r, R.id.firstline));

		assertEquals("我已取货", text(r, R.id.btsure));
		// an answer the app cannot read: shown, and the order is read again
		server.garbled.add("getgoods");
		int toasts = ShadowToast.shownToastCount();
		long read = asked("oneorder");
		click(r.findViewById(R.id.btsure));
		confirmPopup();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals("数据获取失败,将检查网络连接或者联系客服", ShadowToast.getTextOfLatestToast());
		// After the failed pickup the order is read again, so exactly one more oneorder request
		// follows.
		waitFor(() -> asked("oneorder") == read + 1);
		server.garbled.clear();
		click(r.findViewById(R.id.btsure));
		confirmPopup();
		waitFor(() -> "我已送达".equals(text(r, R.id.btsure)));
		// Pickup sets status 6; delivery then sets 7 even though the read that follows fails and
		// shows a toast.
		assertEquals("6", server.find("orders", "orderid", "1005").optString("status"));
		// delivered, but the order can't be read again: shown
		server.garbled.add("oneorder");
		click(r.findViewById(R.id.btsure));
		confirmPopup();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("7", server.find("orders", "orderid", "1005").optString("status"));
	}

	@Test
	public void rideNavigationSpeaksGuidance() {
		OrderShowActivity d = openPickupDetail();
		click(d.findViewById(R.id.imdaohang1));
		// The navigation activity is built from the intent the detail screen started, since
		// Robolectric does not launch it.
		ActivityController<ComponentActivity> nav = Robolectric.buildActivity(ComponentActivity.class,
				shadowOf(d).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// onInit is called by hand with SUCCESS, after which the guidance is spoken; destroying
		// the screen must shut the engine down.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("向目的地骑行，全程约4.9公里", shadowOf(tts).getLastSpokenText());
		nav.destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}

	@Test
	public void routeSearchErrorIsShownThroughToastUtil() {
		// no position fix: the courier stands at 0,0, where the route server has no roads
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		openPickupDetail();
		assertTrue(ShadowToast.showedToast("规划点（包括起点、终点、途经点）不在中国陆地范围内"));
	}
}
