package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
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
		for (int i = 0; i < more.getChildCount(); i++) {
			if (((TextView) more.getChildAt(i)).getText().toString().equals(text)) {
				click(more.getChildAt(i));
			}
		}
		return next(main, opens);
	}

	static void tapRow(ListView list, int position) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static void loadMore(ListView list) {
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		TextView hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		click(footer);
		waitFor(() -> hint.getText().toString().equals("查看更多"));
	}

	static CustomLocationActivity reportPosition(String phone) {
		MainActivity main = signIn(phone, "123456");
		MyApp app = (MyApp) main.getApplication();
		waitFor(() -> !app.getCanUse().isEmpty());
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
		assertEquals("1", set.getSharedPreferences("blueInfo", 0).getString("flag", ""));
		click(set.findViewById(R.id.ll_help));
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02088880000", call.getDataString());
	}

	@Test
	public void logOutEndsTheSession() {
		MainActivity main = signIn("13800000001", "123456");
		SetActivity set = header(main, "设置", SetActivity.class);
		click(set.findViewById(R.id.ll_out));
		PopupWindow popup = shadowOf(set.getApplication()).getLatestPopupWindow();
		assertEquals("您确定要退出吗？", ((TextView) popup.getContentView().findViewById(R.id.name)).getText());
		click(popup.getContentView().findViewById(R.id.sure));
		waitForNext(set, LoginActivity.class);
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		// the old session's next call is answered "nologin", and the app goes to sign-in
		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		waitForNext(city, LoginActivity.class);
	}

	@Config(shadows = HostGeocoder.class)
	@Test
	public void reportMyPosition() throws Exception {
		CustomLocationActivity location = reportPosition("13800000001");
		assertEquals("好又多超市", text(location, R.id.tv_locationname));
		assertEquals("广州市天河区体育西路3号", text(location, R.id.tv_stree));
		waitFor(() -> "上报位置成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject clerk = server.find("clerks", "clerkid", "1");
		assertEquals("113.318,23.133", clerk.getString("lng") + "," + clerk.getString("lat"));
		assertFalse(((MyApp) location.getApplication()).getGtId().isEmpty());
	}

	@Test
	public void reportWhileOffDutyIsRefused() throws Exception {
		reportPosition("13800000003");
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
		loadMore(list);
		assertEquals(13, list.getCount());
		loadMore(list);
		assertEquals(13, list.getCount());
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("公告1：配送规范更新", ((TextView) last.findViewById(R.id.title)).getText());
	}

	@Test
	public void helpTabsAndAnArticle() {
		HelpActivity help = header(signIn("13800000001", "123456"), "帮助", HelpActivity.class);
		ListView list = help.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		click(help.findViewById(R.id.tv2));
		waitFor(() -> list.getAdapter().getCount() == 1);
		tapRow(list, 0);
		NoticdeActivity detail = next(help, NoticdeActivity.class);
		waitFor(() -> text(detail, R.id.title).equals("保证金说明"));
	}

	@Test
	public void chooseTheServiceArea() {
		MainActivity main = signIn("13800000001", "123456");
		click(main.findViewById(R.id.header).findViewById(R.id.tv_title));
		CityActivity city = next(main, CityActivity.class);
		tapRow((ListView) city.findViewById(R.id.listview), 0);
		DistrictActivity district = next(city, DistrictActivity.class);
		ListView districts = district.findViewById(R.id.listview);
		tapRow(districts, 0);
		// only the districts of the chosen city
		assertEquals(2, districts.getAdapter().getCount());
		BizDistrictActivity biz = next(district, BizDistrictActivity.class);
		tapRow((ListView) biz.findViewById(R.id.listview), 1);
		assertTrue(biz.isFinishing());
		// back at the main screen
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		assertEquals("珠江新城", text(main.findViewById(R.id.header), R.id.tv_title));
	}
}
