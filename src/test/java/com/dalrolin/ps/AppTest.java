package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import fragment.Fg1;
import fragment.Fg2;
import fragment.Fg3;
import fragment.Foot2;
import fragment.Foot3;
import fragment.Foot4;
import fragment.Foot5;
import fragment.FootableFragment;
import platform.PlatformServer;
import utils.Util;

/**
 * Runs the app under Robolectric against the platform server stand-in, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static PlatformServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new PlatformServer(0, "stubs/server/platform/data.json");
			System.setProperty("ps.web", server.url());
		}
	}

	@Before
	public void resetServer() throws Exception {
		server.reset();
		// each test starts like a new process: no click remembered from the last one
		Field lastClick = Util.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
		// nor a page's static handler: a new page's message must not reach the last test's page
		for (Class<?> page : new Class<?>[]{Fg1.class, Fg2.class, Fg3.class, FootableFragment.class, Foot2.class,
				Foot3.class, Foot4.class, Foot5.class, MainActivity.class}) {
			page.getField("h").set(null, null);
		}
		MainActivity.handler = null;
		moveTo(23.13, 113.27);
	}

	/** Gives the clerk a password with characters that a form body reads as separators; returns it. */
	static String oddPassword(String clerkid) {
		String password = "a&b=c+d %1";
		try {
			server.find("clerks", "clerkid", clerkid).put("password", password);
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
		return password;
	}

	/** As if the page had sent a request a moment ago: the next one falls inside its 500 ms guard, however slow the machine. */
	static void justRequested(Object page) {
		try {
			Field lasttime = page.getClass().getDeclaredField("lasttime");
			lasttime.setAccessible(true);
			lasttime.setLong(page, System.currentTimeMillis() + 60_000);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** How many calls of this action the server has answered. */
	static long asked(String action) {
		synchronized (server) {
			return server.log.stream().filter(line -> line.startsWith(action + " ")).count();
		}
	}

	/** The rows a list's adapter holds, without its header and footers. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Sets the host's position fix, which the location stand-in reports. */
	static void moveTo(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Lets the requests in flight finish (starting no timed ones): at a test's end, so that none reaches
	 * the next test, and within a test before it acts on a page that is still reloading.
	 */
	@After
	public void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Lets time pass on the main looper (and real time for the app's threads) until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	/** Waits as a person does between two actions: past the app's double-click and reload guards. */
	static void pace() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void click(View view) {
		pace();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Starts the activity that the given one started, as Android does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started from " + from.getClass().getSimpleName());
		}
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T child(Fragment parent, Class<T> type) {
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(Fragment fragment, int id) {
		return text(fragment.getView(), id);
	}

	/** Taps the confirm button of the popup shown last. */
	static void confirmPopup() {
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sure));
	}

	/** Launches the app at its launcher and taps the sign-in button with these credentials. */
	static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText1, phone);
		type(login, R.id.editText2, password);
		click(login.findViewById(R.id.button1));
		return login;
	}

	/** Launches the app at its launcher and signs in. */
	static MainActivity signIn(String phone, String password) {
		return waitForNext(login(phone, password), MainActivity.class);
	}
}
