/*
 * Robolectric tests of the push path. GhNoticeService is started from the intent the application
 * queued, and a clerk signs in. Shop-side HTTP calls or direct broadcasts then produce messages,
 * whose effects are checked as notifications, notification sounds, spoken text, list counts or the
 * clerk's state in MainActivity. Helpers set what Android reports about the app, such as a
 * foreground or cached process and the recent tasks, and they read the shadow NotificationManager.
 * getNextStartedService removes the intent it returns from the shadow queue, so startPushService
 * has to take the first queued start before a test reads the next one, as the keep-alive test
 * does.
 */
package com.dalrolin.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.brirorex.wxapi.Constants;
import com.gh.ts.AlarmManagerRec;
import com.gh.ts.GhJob;
import com.gh.ts.GhNoticeService;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import fragment.Fg1;
import fragment.FootableFragment;
import utils.AmapTTSController;
import utils.HttpUtils;

public class PushTest extends AppTest {
	/**
	 * Prefix of a resource sound URI in this package. A test appends a resource id and compares
	 * the result with String.valueOf of the notification's sound.
	 */
	static final String SOUND = "android.resource://com.dalrolin.ps/";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Android starts the service that MyApp asks for. */
	static ServiceController<GhNoticeService> startPushService() {
		// Takes the oldest queued service intent off the shadow application's queue. create() then
		// startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start id 1.
		Intent started = shadowOf(app()).getNextStartedService();
		return Robolectric.buildService(GhNoticeService.class, started).create().startCommand(0, 1);
	}


	/** The platform's shop side, by the server stand-in's own HTTP call. */
	static void shop(String call) {
		pace();
		// This is only a substring check: the answer must contain the quoted text "200" somewhere.
		// The JSON is not parsed.
		assertTrue(HttpUtils.doGet(server.url() + "/shop/" + call).contains("\"200\""));
	}

	static ListView taskList(MainActivity main) {
		// The task list is the listview inside Fg1's FootableFragment child.
		ListView list = child(fragment(main, Fg1.class), FootableFragment.class).getView().findViewById(R.id.listview);
		// Six items are the first clerk's four new tasks plus the XListView header and footer
		// rows. TaskBoardTest counts the list the same way.
		waitFor(() -> list.getCount() == 6);
		return list;
	}

	static List<Notification> notifications() {
		// Tests read index 0 only where exactly one notification is expected.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String sound(int id) {
		// Notifications are looked up by id, and the tests use an order id such as 1010. A missing
		// notification gives "", so a waitFor on equality keeps polling instead of throwing.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n == null ? "" : String.valueOf(n.sound);
	}

	/**
	 * How Android sees the app: its process on screen or not. The recent tasks list only the app's own
	 * task, as Android does for an app, whether it is on screen or not.
	 */
	static void onScreen(boolean shown) {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent(app(), MainActivity.class);
		// The recent tasks hold one task whose base intent is MainActivity. This list is the same
		// whether the app is shown or not.
		shadowOf(am).setRecentTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(),
				android.os.Process.myPid(), new String[]{app().getPackageName()});
		// Only the importance differs between the two cases: FOREGROUND when shown, CACHED when
		// not.
		process.importance = shown ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	/** A message as GhNoticeService broadcasts it. */
	static void push(String userid, String extra) {
		// The action together with setPackage keeps the broadcast inside this app. The userid
		// extra decides whether the message counts: "another-app" yields no notification in
		// anotherAppsMessageAndAPointOutOfRangeGetNone.
		Intent intent = new Intent("com.gh.ts.getmessage").setPackage(app().getPackageName());
		intent.putExtra("userid", userid);
		// extra is spliced into the JSON unescaped, so it must not contain a double quote or a
		// backslash.
		intent.putExtra("message", "{\"title\":\"新订单\",\"content\":\"您有新的订单\",\"task_extra\":\"" + extra + "\",\"taskid\":\"1\"}");
		app().sendBroadcast(intent);
		// Runs the queued main-looper work so the receiver has finished before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newOrderIsSpokenInTheForegroundAndTheListRefreshed() {
		startPushService();
		MainActivity main = signIn("13800000001", "123456");
		onScreen(true);
		AmapTTSController.getInstance(main).destroy(); // no speech engine left from an earlier test
		ListView list = taskList(main);

		// The list grows from 6 to 7 once the placed order reaches the clerk.
		shop("place?orderid=1001");
		waitFor(() -> list.getCount() == 7);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine does not call its init listener by itself, so the test reports SUCCESS
		// by hand before it reads the last spoken text.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("您有新的订单，请及时抢单", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void accountCheckUpdatesTheClerkState() {
		startPushService();
		MainActivity main = signIn("13800000002", "123456");
		// Clerk 2 starts with use state "4". The check call must bring "1" to MainActivity without
		// a new sign-in.
		waitFor(() -> "4".equals(main.getuse()));
		shop("check?clerkid=2&canuse=1");
		waitFor(() -> "1".equals(main.getuse()));
		assertEquals("账号审核", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void notificationSoundChosenByTitle() throws Exception {
		server.find("clerks", "clerkid", "3").put("is_work", "1"); // on duty, to see the task list refreshed
		startPushService();
		MainActivity main = signIn("13800000003", "123456"); // ring tones instead of the spoken alert
		ListView list = child(fragment(main, Fg1.class), FootableFragment.class).getView().findViewById(R.id.listview);
		waitFor(() -> list.getCount() == 5);

		shop("place?orderid=1001"); // order 1010
		// Each shop event below must post, under the order's id, a notification with its own sound
		// id. The events are a placed order, a dispatch of 1001 to this clerk, 1010 dispatched
		// away and back, and a cancel.
		waitFor(() -> sound(1010).equals(SOUND + 2131427330));
		waitFor(() -> list.getCount() == 6);
		// The notification's PendingIntent must open MainActivity. The shadow exposes the intent
		// it was built from.
		Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		shop("dispatch?orderid=1001&clerkid=3");
		waitFor(() -> sound(1001).equals(SOUND + 2131427331));
		// Only the sound left after the second dispatch, the one back to clerk 3, is asserted.
		shop("dispatch?orderid=1010&clerkid=1");
		shop("dispatch?orderid=1010&clerkid=3");
		waitFor(() -> sound(1010).equals(SOUND + 2131427328));
		shop("cancel?orderid=1010");
		waitFor(() -> sound(1010).equals(SOUND + 2131427329));
		// The four sound ids are consecutive. Checking that each is of type raw ties the
		// hard-coded numbers to the app's resources.
		for (int id = 2131427328; id <= 2131427331; id++) {
			assertEquals("raw", main.getResources().getResourceTypeName(id));
		}
	}

	@Test
	public void keepAliveAlarmAndJobRestartTheService() {
		startPushService();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// peek leaves the alarm scheduled, so fireAlarm can still run it below.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManagerRec.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// startPushService already took the first queued start, so this one is GhJob. Running it
		// must leave exactly one pending job.
		Intent job = shadowOf(app()).getNextStartedService();
		GhJob ghJob = Robolectric.buildService(GhJob.class, job).create().startCommand(0, 1).get();
		assertEquals(1, ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());

		// the service is not running (Android lists no running service): the alarm starts it, and so does the job
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// Firing the alarm and idling the main looper must queue a new start of GhNoticeService.
		assertEquals(GhNoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// the job's work is done when it returns: it holds nothing until a timeout
		assertFalse(ghJob.onStartJob(null));
		// onStartJob must queue another start of GhNoticeService.
		assertEquals(GhNoticeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void restartedServiceFetchesForTheSignedInClerkUntilLogOut() {
		ServiceController<GhNoticeService> service = startPushService();
		signIn("13800000003", "123456");
		// Android stops the service, and the keep-alive starts it again
		service.destroy();
		// The service is rebuilt with no intent and only create() is called. It must still fetch
		// for the clerk who signed in earlier, which gives exactly one notification for the placed
		// order.
		service = Robolectric.buildService(GhNoticeService.class).create();
		shop("place?orderid=1001");
		waitFor(() -> notifications().size() == 1);

		// The logout action is the package name directly followed by "receiver.for.ts", with type
		// "loginout".
		app().sendBroadcast(new Intent(app().getPackageName() + "receiver.for.ts").putExtra("type", "loginout"));
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		Robolectric.buildService(GhNoticeService.class).create();
		pace();
		// After logout, the recreated service must make no further getpush request. The count is
		// taken, 30 seconds of main-looper time pass, and the count must not change.
		long fetched = asked("getpush");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		pace();
		assertEquals(fetched, asked("getpush"));
	}

	@Test
	public void weChatRefreshRegistersTheApp() {
		Constants.APP_ID = server.setting("wx_appid"); // as a WeChat payment leaves it
		// Cleared so that the assertion sees only a registration made by this broadcast.
		WXAPIFactory.registerAsked = null;
		app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("wx-app-clerk", WXAPIFactory.registerAsked);
	}

	@Test
	public void anotherAppsMessageAndAPointOutOfRangeGetNone() {
		startPushService();
		signIn("13800000001", "123456");
		onScreen(false);
		// on duty, the position report keeps running after MainActivity opens and keeps the position
		SharedPreferences ghts = app().getSharedPreferences("ghts", 0);
		// The position is stored under "lat" in the ghts preferences, and the distance test below
		// needs it to be there.
		waitFor(() -> ghts.contains("lat"));
		push("another-app", "");
		push("ps-clerk", "locat|2|23.2,113.27"); // 7.8 km away
		// Both messages above are dropped: the first for its userid, the second for its distance.
		// The 1.1 km point then gives the only notification, so the range limit lies between 1.1
		// and 7.8 km.
		assertEquals(0, notifications().size());
		push("ps-clerk", "locat|2|23.14,113.27"); // 1.1 km away
		assertEquals(1, notifications().size());
	}

	@Test
	public void suspendedClerkGetsNoNotification() throws Exception {
		// canuse "2" marks the clerk as suspended. MainActivity must have loaded that state before
		// the push arrives.
		server.find("clerks", "clerkid", "3").put("canuse", "2");
		MainActivity main = signIn("13800000003", "123456");
		waitFor(() -> "2".equals(main.getuse()));
		push("ps-clerk", "");
		assertEquals(0, notifications().size());
	}
}
