/*
 * One main-thread Handler runs two self-reposting Runnables: fetch every 10 seconds and report
 * every reportMillis. startFetch and startReport each cancel their Runnable and schedule it again
 * only if the values saved in ghts allow it. startReport depends on the uid that startFetch loads,
 * so fetch must be restarted first. Each network call runs on a new thread, while the reposting
 * stays on the handler.
 */
package com.gh.ts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import myapp.MyApp;
import utils.HttpUtils;
import utils.Util;

/**
 * 后台服务：接收登录、开工、退出的广播，登录、开工信息记入 ghts（服务被重启后接着用）；
 * 开工期间每隔 time 秒上报位置，并把位置记入 ghts；
 * 登录期间定时取推送消息，以 com.gh.ts.getmessage（账号审核为 getmessagexxx）广播给 GhReceiverDo
 */
public class GhNoticeService extends Service {
	private MyApp app;
	/**
	 * Created while the service is constructed on the main thread, so both Runnables run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * uid, username and pwd are loaded from ghts by startFetch and are used by both loops; an
	 * empty uid means logged out.
	 */
	private String uid = "";
	private String username = "";
	private String pwd = "";
	/**
	 * report_time seconds × 1000; 0 means no reporting.
	 */
	private long reportMillis;
	private static final long FETCH_MILLIS = 10 * 1000;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			SharedPreferences.Editor ghts = getSharedPreferences("ghts", MODE_PRIVATE).edit();
			if ("login".equals(type)) {
				ghts.putString("useruid", intent.getStringExtra("useruid"))
						.putString("username", intent.getStringExtra("username"))
						.putString("userpwd", intent.getStringExtra("userpwd")).commit();
				// A login reloads the credentials and restarts the fetch loop with them.
				startFetch();
			} else if ("forwork".equals(type)) {
				ghts.putString("time", intent.getStringExtra("time")).putString("iswork", intent.getStringExtra("iswork"))
						.commit();
				startReport();
			} else if ("loginout".equals(type)) {
				ghts.remove("useruid").remove("username").remove("userpwd").remove("time").remove("iswork").commit();
				// startFetch runs first so that uid is already "" when startReport checks it,
				// which stops reporting as well.
				startFetch();
				startReport();
			}
		}
	};

	/**
	 * 按 ghts 中保存的登录信息定时取推送，未登录则停止（服务被重启后也接着取）
	 */
	private void startFetch() {
		SharedPreferences ghts = getSharedPreferences("ghts", MODE_PRIVATE);
		uid = ghts.getString("useruid", "");
		username = ghts.getString("username", "");
		pwd = ghts.getString("userpwd", "");
		// Cancelling before posting means repeated calls never leave two fetch loops running.
		handler.removeCallbacks(fetch);
		if (!uid.equals("")) {
			handler.postDelayed(fetch, FETCH_MILLIS);
		}
	}

	/**
	 * 按 ghts 中保存的开工信息定时上报位置，未登录或未开工则停止
	 */
	private void startReport() {
		SharedPreferences ghts = getSharedPreferences("ghts", MODE_PRIVATE);
		// A missing time reads as "0", giving 0. A report_time of "30" gives 30000 ms.
		reportMillis = Long.parseLong(ghts.getString("time", "0")) * 1000;
		handler.removeCallbacks(report);
		// Reporting needs login, iswork exactly "1" and a positive interval; otherwise the loop
		// stays cancelled.
		if (!uid.equals("") && "1".equals(ghts.getString("iswork", "")) && reportMillis > 0) {
			handler.postDelayed(report, reportMillis);
		}
	}

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			final String lat = String.valueOf(app.getLat());
			final String lng = String.valueOf(app.getLng());
			// The last reported position is saved in ghts too.
			getSharedPreferences("ghts", MODE_PRIVATE).edit().putString("lat", lat).putString("lng", lng).commit();
			final String url = app.getWebConfig() + "/appuser/json/report" + app.versioncode + uid;
			final String param = "&username=" + app.UrlEncode(username) + "&password=" + app.UrlEncode(pwd) + "&clientid=" + app.getGtId()
					+ "&posilnglat=" + lng + "," + lat;
			new Thread() {
				@Override
				public void run() {
					// The reply is only logged; a failed report is not retried before the next
					// interval.
					Util.isOutLog("定时上报位置", HttpUtils.doPost(url, param), app.isLogOut);
				}
			}.start();
			// Reposted on the handler, not on the worker thread, so the interval holds whatever
			// the request does.
			handler.postDelayed(this, reportMillis);
		}
	};

	private final Runnable fetch = new Runnable() {
		@Override
		public void run() {
			final String url = app.getWebConfig() + "/appuser/json/getpush" + app.versioncode + uid;
			final String param = "&username=" + app.UrlEncode(username) + "&pwd=" + app.UrlEncode(pwd);
			new Thread() {
				@Override
				public void run() {
					String res = HttpUtils.doPost(url, param);
					Util.isOutLog("取推送消息", res, app.isLogOut);
					try {
						// The ghtskey manifest meta-data is sent with every message as the userid
						// extra.
						String key = getPackageManager().getApplicationInfo(getPackageName(),
								PackageManager.GET_META_DATA).metaData.getString("ghtskey");
						JSONArray lists = new JSONObject(res).getJSONObject("data").getJSONArray("lists");
						for (int i = 0; i < lists.length(); i++) {
							JSONObject message = lists.getJSONObject(i);
							// Messages whose task_extra is "check_acc" go out on the getmessagexxx
							// action; all others go out on getmessage.
							Intent intent = new Intent(message.getString("task_extra").equals("check_acc")
									? "com.gh.ts.getmessagexxx" : "com.gh.ts.getmessage");
							intent.setPackage(getPackageName());
							intent.putExtra("userid", key);
							intent.putExtra("message", message.toString());
							sendBroadcast(intent);
						}
					} catch (Exception e) {
						// 未登录或网络超时：下次再取
					}
				}
			}.start();
			// Reposted every 10 seconds whatever this round's result.
			handler.postDelayed(this, FETCH_MILLIS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApp) getApplicationContext();
		// The same action that MainActivity and login use for their broadcasts.
		registerReceiver(receiver, new IntentFilter(getPackageName() + "receiver.for.ts"));
		// Resumes both loops from ghts after a restart, fetch first because startReport reads the
		// uid it loads.
		startFetch();
		startReport();
		// 保活：15分钟后由 AlarmManagerRec 检查服务（之后它自己再定时），并由 GhJob 定期检查
		PendingIntent alarm = PendingIntent.getBroadcast(this, 1001, new Intent(this, AlarmManagerRec.class), 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 15 * 60 * 1000, alarm);
		startService(new Intent(this, GhJob.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// restores both loops from ghts.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Both loops are cancelled so that no Runnable reposts after the service is gone.
		handler.removeCallbacks(report);
		handler.removeCallbacks(fetch);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is only started.
		return null;
	}
}
