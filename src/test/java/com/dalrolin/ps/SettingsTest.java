/*
 * Robolectric tests of the screens reached from MainActivity's header, and of position reporting.
 * Each test signs in, taps a header entry by its text, and checks the opened activity's views,
 * toasts and started intents, or the server's records. HostGeocoder replaces
 * Geocoder.getFromLocation only in tests that name it in @Config. reportPosition chains sign-in, a
 * fixed position, SetActivity and CustomLocationActivity, and the two report tests differ in the
 * clerk and in what the server answers. The notice tests also cover paging, a garbled server
 * answer, and whether the adapter reports its change.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import myapp.MyApp;

public class SettingsTest extends AppTest {

	/** The host's geocoder: names the place of any fix. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "广州市天河区体育西路3号");
			a.setFeatureName("好又多超市");
			return Collections.singletonList(a);
		}
	}

	/** Taps the header entry of MainActivity with this text and returns the screen it opens. */
	static <T extends Activity> T header(MainActivity main, String text, Class<T> opens) {
		ViewGroup more = main.findViewById(R.id.header).findViewById(R.id.llay_more);
		// Every child whose text matches exactly is clicked, not only the first. The cast assumes
		// every child of llay_more is a TextView.
		for (int i = 0; i < more.getChildCount(); i++) {
			if (((TextView) more.getChildAt(i)).getText().toString().equals(text)) {
				click(more.getChildAt(i));
			}
		}
		return next(main, opens);
	}

	static void tapRow(ListView list, int position) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// Waits for an adapter with more than position items. performItemClick then runs the
		// list's OnItemClickListener with a freshly built row view, this position and id 0.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static void loadMore(ListView list) {
		// The footer is the last adapter item. Clicking it starts a load, and the hint reading
		// 查看更多 again marks the load as done.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		click(footer);
		waitFor(() -> hint.getText().toString().equals("查看更多"));
	}

	static CustomLocationActivity reportPosition(String phone, String password) {
		MainActivity main = signIn(phone, password);
		MyApp app = (MyApp) main.getApplication();
		// Waits until MyApp holds the clerk's canuse value, so the report runs with the account
		// state already known.
		waitFor(() -> !app.getCanUse().isEmpty());
		// reportMyPosition expects these coordinates on the server as lng 113.318 and lat 23.133.
		moveTo(23.133, 113.318);
		SetActivity set = header(main, "设置", SetActivity.class);
		click(set.findViewById(R.id.ll_myping));
		CustomLocationActivity location = next(set, CustomLocationActivity.class);
		click(location.findViewById(R.id.tv_button));
		return location;
	}

	@Test
	public void settingsShowTheVersionKeepTheSwitchAndCallTheStation() {
		SetActivity set = header(signIn("13800000001", "123456"), "设置", SetActivity.class);
		assertEquals("1.0", text(set, R.id.sersion));
		click(set.findViewById(R.id.switch_btn));
		// Tapping the switch must store flag "1" in the blueInfo preferences.
		assertEquals("1", set.getSharedPreferences("blueInfo", 0).getString("flag", ""));
		click(set.findViewById(R.id.ll_help));
		Intent call = shadowOf(set).getNextStartedActivity();
		// The help row must dial directly (ACTION_CALL) rather than open the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02088880000", call.getDataString());
	}

	@Test
	public void logOutEndsTheSession() {
		MainActivity main = signIn("13800000001", "123456");
		SetActivity set = header(main, "设置", SetActivity.class);
		click(set.findViewById(R.id.ll_out));
		// closed as the back key closes it: the dimmed screen is bright again
		shadowOf(set.getApplication()).getLatestPopupWindow().dismiss();
		// Dismissing the popup must restore the window alpha to exactly 1.0.
		assertEquals(1.0f, set.getWindow().getAttributes().alpha, 0);
		click(set.findViewById(R.id.ll_out));
		PopupWindow popup = shadowOf(set.getApplication()).getLatestPopupWindow();
		assertEquals("您确定要退出吗？", ((TextView) popup.getContentView().findViewById(R.id.name)).getText());
		// Confirming must open LoginActivity and finish both this screen and MainActivity.
		click(popup.getContentView().findViewById(R.id.sure));
		waitForNext(set, LoginActivity.class);
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		// the old session's next call is answered "nologin", and the app goes to sign-in
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		waitForNext(city, LoginActivity.class);
	}

	@Test
	public void aClosedScreenLeavesTheAppsList() {
		ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class).setup();
		MyApp app = (MyApp) set.get().getApplication();
		// MyApp keeps a list of live activities. setup adds the screen to it, and destroy must
		// remove it.
		assertTrue(app.getActivity().contains(set.get()));
		set.pause().stop().destroy();
		assertFalse(app.getActivity().contains(set.get()));
	}

	@Test
	public void noReportBeforeAPositionFix() {
		MainActivity main = signIn("13800000001", "123456");
		// A null last known GPS location leaves the app with no fix, so the report button may only
		// show a toast.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		SetActivity set = header(main, "设置", SetActivity.class);
		click(set.findViewById(R.id.ll_myping));
		CustomLocationActivity location = next(set, CustomLocationActivity.class);
		click(location.findViewById(R.id.tv_button));
		assertEquals("正在定位，请稍后再上报", ShadowToast.getTextOfLatestToast());
		pace();
		// No report request may have reached the server.
		assertEquals(0, asked("report"));
	}

	@Config(shadows = HostGeocoder.class)
	@Test
	public void reportMyPosition() throws Exception {
		CustomLocationActivity location = reportPosition("13800000001", oddPassword("1"));
		assertEquals("好又多超市", text(location, R.id.tv_locationname));
		assertEquals("广州市天河区体育西路3号", text(location, R.id.tv_stree));
		waitFor(() -> "上报位置成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject clerk = server.find("clerks", "clerkid", "1");
		// The server must store the moved-to position, lng 113.318 and lat 23.133.
		assertEquals("113.318,23.133", clerk.getString("lng") + "," + clerk.getString("lat"));
		assertFalse(((MyApp) location.getApplication()).getGtId().isEmpty());
	}

	@Test
	public void reportWhileOffDutyIsRefused() throws Exception {
		reportPosition("13800000003", "123456");
		waitFor(() -> "请开工后上报位置".equals(ShadowToast.getTextOfLatestToast()));
		// still where the clerk signed in
		assertEquals("113.27", server.find("clerks", "clerkid", "3").getString("lng"));
	}

	@Test
	public void noticesAndANoticesDetail() {
		NoticActivity notic = header(signIn("13800000001", "123456"), "公告", NoticActivity.class);
		ListView list = notic.findViewById(R.id.listview);
		// the XListView's header is row 0
		tapRow(list, 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("公告11：春节期间配送安排", ((TextView) row.findViewById(R.id.title)).getText());
		assertEquals("2026-12-11 09:00:00", ((TextView) row.findViewById(R.id.time)).getText());
		// Tapping row 1 opens the detail screen. Its body goes to the WebView through
		// loadDataWithBaseURL, which the shadow records.
		NoticdeActivity detail = next(notic, NoticdeActivity.class);
		waitFor(() -> text(detail, R.id.title).equals("公告11：春节期间配送安排"));
		assertEquals("2026-12-11 09:00:00", text(detail, R.id.time));
		WebView con = detail.findViewById(R.id.con);
		assertTrue(shadowOf(con).getLastLoadDataWithBaseURL().data.contains("第11号公告"));
	}

	@Test
	public void noticesPageToTheEnd() {
		NoticActivity notic = header(signIn("13800000001", "123456"), "公告", NoticActivity.class);
		ListView list = notic.findViewById(R.id.listview);
		// header + 10 notices + footer; then the last notice; then nothing more
		waitFor(() -> list.getCount() == 12);
		// pulled up while the server answers garbage: shown, and the next pull asks for page 2 again
		server.garbled.add("news/lists");
		loadMore(list);
		// The garbled answer must surface as the failure toast, not as a crash.
		assertEquals("数据获取失败,将检查网络连接或者联系客服", ShadowToast.getTextOfLatestToast());
		server.garbled.clear();
		// A one-element array lets the anonymous observer set a flag that the test reads
		// afterwards.
		boolean[] told = {false};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		loadMore(list);
		// 13 items are the header, 11 notices and the footer. The retried pull asked for page 2
		// again and added the one remaining notice.
		assertEquals(13, list.getCount());
		// the list's own adapter says its rows changed
		assertTrue(told[0]);
		loadMore(list);
		// A third pull adds nothing. Row 11, the last before the footer, is notice 1, so the list
		// runs from notice 11 down to notice 1.
		assertEquals(13, list.getCount());
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("公告1：配送规范更新", ((TextView) last.findViewById(R.id.title)).getText());
	}

	@Test
	public void helpTabsAndAnArticle() {
		HelpActivity help = header(signIn("13800000001", oddPassword("1")), "帮助", HelpActivity.class);
		ListView list = help.findViewById(R.id.listView);
		// The first help tab lists two articles. Tapping tv2 switches the same ListView to a tab
		// with one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		click(help.findViewById(R.id.tv2));
		waitFor(() -> list.getAdapter().getCount() == 1);
		tapRow(list, 0);
		NoticdeActivity detail = next(help, NoticdeActivity.class);
		waitFor(() -> text(detail, R.id.title).equals("保证金说明"));
	}

	@Test
	public void chooseTheServiceArea() {
		MainActivity main = signIn("13800000001", oddPassword("1"));
		click(main.findViewById(R.id.header).findViewById(R.id.tv_title));
		CityActivity city = next(main, CityActivity.class);
		// Picks the first city, which opens that city's districts.
		tapRow((ListView) city.findViewById(R.id.listview), 0);
		DistrictActivity district = next(city, DistrictActivity.class);
		ListView districts = district.findViewById(R.id.listview);
		tapRow(districts, 0);
		// only the districts of the chosen city
		assertEquals(2, districts.getAdapter().getCount());
		BizDistrictActivity biz = next(district, BizDistrictActivity.class);
		// Picks the second business area, which must finish the screen and hand the choice back.
		tapRow((ListView) biz.findViewById(R.id.listview), 1);
		assertTrue(biz.isFinishing());
		// back at the main screen
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertEquals("珠江新城", text(main.findViewById(R.id.header), R.id.tv_title));
	}
}
